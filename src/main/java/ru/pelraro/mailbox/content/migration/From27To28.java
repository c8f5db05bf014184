/*
 * Adds an order_number column to accounts and numbers the existing rows 0, 1, 2 and so on in _id
 * order, logging the start and the finish.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From27To28")
public class From27To28 implements Migration {
    private final static Log LOG = Log.getLog(From27To28.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            // The finally block logs the finish even when a statement throws; the exception still
            // propagates to the caller.
            LOG.i("start migration from 27 to 28");
            db.execSQL("ALTER TABLE 'accounts' ADD COLUMN order_number INTEGER;");
            setMailboxProfileOrderNumber(db);
        } finally {
            LOG.i("finish migration from 27 to 28");
        }
    }

    private void setMailboxProfileOrderNumber(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.query("accounts", null, null, null, null, null
                    , "_id");
            // With no accounts no update runs, and order_number stays null for any rows added
            // later.
            if (cursor.moveToFirst()) {
                int order = 0;
                do {
                    // Accounts with _id values 3, 7 and 9 receive order_number 0, 1 and 2
                    // respectively.
                    String mailboxId = cursor.getString(cursor.getColumnIndex("_id"));
                    updateMailboxProfile(database, mailboxId, order);
                    ++order;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one order value, matching the row by its _id embedded as a quoted literal in the
     * where clause.
     */
    private void updateMailboxProfile(SQLiteDatabase database, String mailboxId, int order) {
        ContentValues cv = new ContentValues();
        cv.put("order_number", order);
        database.update("accounts", cv, "_id" + "='" + mailboxId + "'", null);
    }


}
