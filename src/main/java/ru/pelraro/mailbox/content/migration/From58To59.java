/*
 * Adds a last_message_id column to the folder table and fills it, for each account and folder,
 * with the largest mail_message `_id` in that folder. migrate first sets the "google_archive"
 * preference to false, then alters the table. It then loads the accounts through the application's
 * DataManager and hands each login to UpdateLastMessageID. UpdateLastMessageID lists the account's
 * folders, queries the maximum id for each one and writes it back through the database passed to
 * migrate.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From58To59")
public class From58To59 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From58To59.class);

    protected From58To59(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            LOG.d("start migration");
            // The preference is written before the schema change, so it stays set even if a later
            // step throws.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().putBoolean("google_archive", false).apply();

            // The column must not exist yet. If it does, SQLite rejects the statement and execSQL
            // throws, and the exception still propagates after the finally block logs.
            db.execSQL("ALTER TABLE 'folder' add column 'last_message_id' VARCHAR;");
            LOG.d("column added");

            // The cast requires the application context to be a MailApplication. Each profile's
            // login is used as the account value matched in the folder and mail_message tables.
            DataManager dm = ((MailApplication) getContext().getApplicationContext()).getDataManager();
            UpdateLastMessageID u = new UpdateLastMessageID(db);
            for (MailboxProfile profile : dm.getAccountsFromDB()) {
                u.update(profile.getLogin());
            }
            LOG.d("update lastid ok");
        } finally {
            LOG.d("finish migration");
        }
    }

    /**
     * Keeps the database given to migrate, so every lookup and update in it runs on that same
     * database.
     */
    private static class UpdateLastMessageID {
        private final SQLiteDatabase database;

        private UpdateLastMessageID(SQLiteDatabase database) {
            this.database = database;
        }

        public void update(String account) {
            for (Long folderId : getAllFoldersId(account)) {
                updateFolderMaxMessageId(folderId, account, getMaxMessageId(folderId, account));
            }
        }

        private void updateFolderMaxMessageId(Long folder, String account, String id) {
            // A folder with no messages gets null here and is skipped, so its new column stays
            // NULL.
            if (id != null) {
                database.execSQL("UPDATE folder SET last_message_id = ?" +
                        " WHERE _id = ?" +
                        " AND account = ? ;", new Object[] {id, folder, account});
                LOG.d("update max id=" + id + "  folder=" + folder);
            }
        }

        /**
         * Returns the MAX value as a string, or null when there is no result row.
         */
        private String getMaxMessageId(Long folder, String account) {
            Cursor cursor = null;
            String res = null;
            try {
                cursor = database.query(
                        "mail_message",
                        new String[] {"MAX(_id)"},
                        "mFolder = ? AND account = ?",
                        new String[] {(String.valueOf(folder)), account},
                        null, null, null);
                // MAX without GROUP BY always returns one row, which holds NULL when no message
                // matches. In that case the null comes from getString rather than from a missing
                // row.
                if (cursor.moveToFirst()) {
                    res = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            LOG.d("max id=" + res + "  folder=" + folder);
            return res;
        }

        /**
         * Collects every folder `_id` of the account into a list and closes the cursor before
         * returning, so update runs its UPDATE statements with no cursor open over folder. An
         * account with no folders gives an empty list.
         */
        private ArrayList<Long> getAllFoldersId(String account) {
            Cursor cursor = null;
            ArrayList<Long> res = new ArrayList<Long>();
            try {
                cursor = database.query(
                        "folder",
                        new String[] {"_id"},
                        "account=?",
                        new String[] {account},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        res.add(cursor.getLong(cursor.getColumnIndex("_id")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return res;
        }

    }

}
