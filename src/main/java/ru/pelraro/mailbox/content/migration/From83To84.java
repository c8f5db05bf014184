/*
 * Rebuilds the advertising tables. Five tables are dropped and recreated with the schemas given
 * here, while ads_mediation is only created when it is absent. Any rows in the dropped tables are
 * lost. The drops must run before the creates because every CREATE uses IF NOT EXISTS, so a table
 * that survived would keep its old columns.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From83To84")
public class From83To84 implements Migration {

    private static final Log LOG = Log.getLog(From83To84.class);

    public static final String CREATE_TABLE_CONTENT_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_content` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT " +
            ",`statistics` INTEGER , `settings` INTEGER , `content_type` VARCHAR ) ";
    public static final String CREATE_TABLE_BANNERS_STATS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ", `url` VARCHAR , `type` VARCHAR , `provider_id` BIGINT, `banner_id` BIGINT, `content_id` BIGINT  ) ";
    public static final String CREATE_TABLE_BANNERS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_banners` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ", `can_be_closed` SMALLINT , `mediations_list` BIGINT , `type` VARCHAR , `close_timestamp` BIGINT, " +
                    "`content` BIGINT, `statistic` BIGINT  ) ";
    public static final String CREATE_TABLE_BANNERS_MEDIATION_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `ads_mediation` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ", `content_bg_color` BIGINT , `stroke_color` BIGINT , `provider` VARCHAR , `placement_id` VARCHAR , " +
                    "`timeout` BIGINT , `call_to_action` BIGINT , `title` VARCHAR , `description` VARCHAR , " +
                    "`extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `tracking_link` VARCHAR , `banner_id` BIGINT, " +
                    "`statistic` BIGINT  ) ";

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        LOG.d("start From83To84");
        // None of these DROP statements uses IF EXISTS, so each of the five tables must already
        // exist. SQLite rejects dropping a missing table, execSQL then throws, and the remaining
        // steps of this migration do not run.
        dropTableInternal(database, "advertising_content");
        dropTableInternal(database, "advertising_settings");
        dropTableInternal(database, "advertising_statistic");
        dropTableInternal(database, "advertising_banners");
        dropTableInternal(database, "advertising_banner_stat");
        createTableInternal(database, CREATE_TABLE_CONTENT_STATEMENT);
        createTableInternal(database,
                "CREATE TABLE IF NOT EXISTS `advertising_settings` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ", `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , " +
                        "`allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , " +
                        "`reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        createTableInternal(database, CREATE_TABLE_BANNERS_STATEMENT);
        // ads_mediation is not in the drop list above. If it already exists, its current columns
        // are kept and this statement does nothing.
        createTableInternal(database, CREATE_TABLE_BANNERS_MEDIATION_STATEMENT);
        createTableInternal(database, CREATE_TABLE_BANNERS_STATS_STATEMENT);
        LOG.d("end From83To84");
    }

    /**
     * Wraps the given name in back-quotes and concatenates it into the SQL, so only fixed table
     * identifiers should be passed.
     */
    private void dropTableInternal(SQLiteDatabase database, String advertising_statistic) {
        database.execSQL("DROP TABLE `" + advertising_statistic + "`");
    }

    private void createTableInternal(SQLiteDatabase database, String statement) {
        database.execSQL(statement);
    }
}
