/*
 * Creates six advertising tables when the schema moves to version 63: content, settings,
 * statistics, banners, per-banner stats and a URL table. Each statement uses CREATE TABLE IF NOT
 * EXISTS, so running migrate on a database that already has some of these tables leaves them
 * unchanged and creates only the absent ones. The SQL strings are public constants, so other code
 * can reuse the exact schema text. Every table pairs a VARCHAR `_id` with an autoincrement integer
 * `id` primary key.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From62To63Advertising")
public class From62To63Advertising extends MigrationWithContext implements Migration {

    /**
     * Logger bound to this class; the LogConfig annotation above sets its level and tag.
     */
    private static final Log LOG = Log.getLog(From62To63Advertising.class);

    /**
     * The settings, statistics and banners tables each carry a `content` column, and this table
     * holds `statistics` and `settings` columns, so rows can point at each other by integer id; no
     * foreign key constraint enforces the link.
     */
    public static final String CREATE_TABLE_CONTENT_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_content` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT ,`statistics` INTEGER , `settings` INTEGER ) ";

    public static final String CREATE_TABLE_SETTINGS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_settings` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `first` INTEGER , `interval` INTEGER , `bold_title` SMALLINT , `min_letters_for_injection` INTEGER , `allowed_folders` VARCHAR , `banners_ttl` BIGINT , `close_duration` BIGINT , `prefetch_before` INTEGER , `reload_enabled` SMALLINT , `last_refresh` BIGINT , `content` BIGINT  ) ";

    public static final String CREATE_TABLE_STATS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_statistic` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `inject_fail` VARCHAR , `request_timeout_fail` VARCHAR , `external_provider_error` VARCHAR , `content` BIGINT  ) ";

    public static final String CREATE_TABLE_BANNERS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_banners` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `can_be_closed` SMALLINT , `call_to_action` VARCHAR , `mediation` VARCHAR , `title` VARCHAR , `description` VARCHAR , `extern_id` VARCHAR , `url_scheme` VARCHAR , `rating` BIGINT , `icon_url` VARCHAR , `type` VARCHAR , `tracking_link` VARCHAR , `invisible` SMALLINT , `content` BIGINT  ) ";

    /**
     * Rows here point at a banner through `banner_id`, not through a `content` column like the
     * other child tables.
     */
    public static final String CREATE_TABLE_BANNERS_STATS_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising_banner_stat` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `type` VARCHAR , `banner_id` BIGINT  ) ";

    public static final String CREATE_TABLE_URL_STATEMENT =
            "CREATE TABLE IF NOT EXISTS `advertising` (`_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `url` VARCHAR , `attempt_count` INTEGER , `action_message` VARCHAR  ) ";

    protected From62To63Advertising(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        // Statements run in the order below; if one throws, the later tables are not created and
        // "success end" is not logged.
        LOG.v("start");

        database.execSQL(CREATE_TABLE_CONTENT_STATEMENT);

        database.execSQL(CREATE_TABLE_SETTINGS_STATEMENT);

        database.execSQL(CREATE_TABLE_STATS_STATEMENT);

        database.execSQL(CREATE_TABLE_BANNERS_STATEMENT);

        database.execSQL(CREATE_TABLE_BANNERS_STATS_STATEMENT);

        database.execSQL(CREATE_TABLE_URL_STATEMENT);

        LOG.v("success end");
    }
}
