/*
 * Replaces the five advertising tables with slimmer versions. All five are dropped, then recreated
 * without the _id text column and without the statistics, statistic and mediations_list columns.
 * Any stored advertising rows are discarded.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From85To86DropAds")
public class From85To86DropAds implements Migration {

    private static final Log LOG = Log.getLog(From85To86DropAds.class);

    /**
     * Each statement is a plain DROP TABLE, so all five tables must exist. A missing table makes
     * execSQL throw, and the exception stops the migration before the create step runs.
     */
    private void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE `advertising_banners`");
        database.execSQL("DROP TABLE `advertising_settings`");
        database.execSQL("DROP TABLE `advertising_content`");
        database.execSQL("DROP TABLE `advertising_banner_stat`");
        database.execSQL("DROP TABLE `ads_mediation`");
    }

    /**
     * The new schemas carry over the remaining columns with the same names and types as before, so
     * code reading those columns keeps working.
     */
    private void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `can_be_closed` SMALLINT , `type` VARCHAR , `close_timestamp` BIGINT, " +
                "`content` BIGINT ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , " +
                "`allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , " +
                "`reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",`settings` INTEGER , `content_type` VARCHAR ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `url` VARCHAR , `type` VARCHAR , `provider_id` BIGINT, `banner_id` BIGINT, `content_id` BIGINT  ) ");
        database.execSQL("CREATE TABLE IF NOT EXISTS `ads_mediation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `content_bg_color` BIGINT , `stroke_color` BIGINT , `provider` VARCHAR , `placement_id` VARCHAR , " +
                "`timeout` BIGINT , `call_to_action` BIGINT , `title` VARCHAR , `description` VARCHAR , " +
                "`extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `tracking_link` VARCHAR , `banner_id` BIGINT ) ");
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        LOG.d("drop start");
        // Dropping must come first because the creates use IF NOT EXISTS, so a table left in place
        // would keep its old columns.
        dropTables(database);
        LOG.d("drop finish");
        LOG.d("create start");
        createTables(database);
        LOG.d("create finish");
    }
}
