/*
 * Adds a changes column to mail_message. It then hands each account's unread count from the
 * accounts table to CommonDataManager, and finally rebuilds accounts without unread_count. The
 * counters must be moved before the rebuild, because the rebuild drops that column. The finish is
 * logged even if a step throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From50To51")
public class From50To51 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From50To51.class);

    public From50To51(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        try {
            LOG.i("start");
            // Existing headers get NULL for changes.
            db.execSQL("ALTER TABLE 'mail_message' ADD COLUMN 'changes' INTEGER;");
            LOG.v("column added");
            // The counters must be read here, because alterTableProfile next drops the unread_count
            // column.
            moveCounter(getContext(), db);
            alterTableProfile(db);
            LOG.v("end migration");
        } finally {
            LOG.i("finish");
        }
    }

    // Moves the unread counters from the accounts table to the data manager.
    private void moveCounter(Context context, SQLiteDatabase db){

        Cursor c = null;
        try {
            c = db.query("accounts", null, null, null, null, null, "_id");
            if (c.moveToFirst()) {
                // The data manager is fetched only when at least one account row exists.
                CommonDataManager dm = CommonDataManager.from(getContext());
                do {
                    // Each account's _id and unread_count are passed to setUnreadCount, one call
                    // per row in _id order.
                    dm.setUnreadCount(context, c.getString(c.getColumnIndex("_id")), c.getInt(c.getColumnIndex("unread_count")));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // Recreates the accounts table without the unread_count column.
    private void  alterTableProfile(SQLiteDatabase db){
        // _id becomes the PRIMARY KEY, so two account rows with the same _id would make the INSERT
        // below fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tempTable` (`_id` VARCHAR , `type` VARCHAR , `order_number` INTEGER , PRIMARY KEY (`_id`) );");
        db.execSQL("INSERT INTO 'tempTable' ( _id, type, order_number ) SELECT _id, type, order_number FROM 'accounts';");
        db.execSQL("DROP TABLE accounts;");
        // After the rename the table is named accounts again, now with only _id, type and
        // order_number.
        db.execSQL("ALTER TABLE tempTable RENAME TO accounts;");

    }
}
