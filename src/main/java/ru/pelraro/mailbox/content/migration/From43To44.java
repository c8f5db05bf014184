/*
 * Creates the tables for message filters and their conditions. Both statements use IF NOT EXISTS,
 * so a table that already exists is left as it is rather than raising an error.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From43To44")
public class From43To44 implements Migration {

    private static final Log LOG = Log.getLog(From43To44.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        // id autoincrements, and (id, account) must also be unique as a pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `filters_table` (`_id` VARCHAR , `dest_folder` BIGINT , `dest_folder_name` VARCHAR , `account` VARCHAR , `from` VARCHAR , `is_enabled` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `mark_read` SMALLINT , UNIQUE (`id`, `account`) ) ");
        // Conditions are stored as name/value pairs tagged with a filter_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `filter_conditions_table` (`value` VARCHAR , `filter_id` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `name` VARCHAR ) ");
        LOG.v("end");
    }
}
