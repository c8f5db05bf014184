/*
 * Creates the notification table unless it already exists. The UNIQUE constraint on (message_id,
 * profile_id) allows one row per message in each profile. The finish is logged even when the
 * statement throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From48To49")
public class From48To49 implements Migration {

    private static final Log LOG = Log.getLog(From48To49.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        try {
            // _id autoincrements. time and folder_id are BIGINT, and the counters are INTEGER.
            db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`subject` VARCHAR , `snippet` VARCHAR , `sender` VARCHAR , `message_id` VARCHAR , `time` BIGINT , `folder_id` BIGINT , `has_attachments` SMALLINT , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `counter` INTEGER , `counter_account` INTEGER , `important` SMALLINT , `profile_id` VARCHAR , UNIQUE (`message_id`,`profile_id`) )");
        } finally {
            LOG.v("finish");
        }
    }
}
