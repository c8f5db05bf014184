/*
 * Rewrites the priority column of every mail_message row from old numeric codes to MailPriority
 * values, using three updates. Rows holding neither old code become NORMAL, old code 1 becomes
 * HIGH and old code 5 becomes LOW. The number of changed rows is logged for each step.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From59To60")
public class From59To60 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From59To60.class);

    protected From59To60(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            // old numeric priority values for high and low
            String from = String.valueOf(1);
            String to = String.valueOf(5);

            ContentValues cv = new ContentValues();
            cv.put("priority", String.valueOf(MailPriority.NORMAL));
            String whereClause = "priority != ? AND priority != ?";
            String[] whereArgs = new String[] {from, to};

            // This update must run first. If HIGH and LOW were written before it, their new values
            // would fail the "neither 1 nor 5" test here and be reset to NORMAL. Rows whose
            // priority is NULL are not changed, because != against NULL is never true in SQL.
            int countNormal = db.update("mail_message", cv, whereClause, whereArgs);
            LOG.d("update UNKNOWN count = " + countNormal);

            cv = new ContentValues();
            cv.put("priority", String.valueOf(MailPriority.HIGH));
            whereClause = "priority = ? ";
            whereArgs = new String[] {String.valueOf(from)};

            // This step and the next match the old codes exactly. They must run after the NORMAL
            // step, so that only rows that still hold 1 or 5 are changed.
            int countHigh = db.update("mail_message", cv, whereClause, whereArgs);
            LOG.d("update HIGH count = " + countHigh);

            cv = new ContentValues();
            cv.put("priority", String.valueOf(MailPriority.LOW));
            whereClause = "priority = ? ";
            whereArgs = new String[] {to};

            int countLow = db.update("mail_message", cv, whereClause, whereArgs);
            LOG.d("update LOW count = " + countLow);
        } finally {
            LOG.d("finish migration");
        }
    }

    private void log(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select * From 'mail_message'", null);
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String mailId = cursor.getString(cursor.getColumnIndex("_id"));
                    String priority = cursor.getString(cursor.getColumnIndex("priority"));
                    LOG.d("rawId = " + id + ", mailId = " + mailId + ", priority = " + priority);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
