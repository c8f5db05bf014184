/*
 * Adds a show_thumbnail column to the attachments table, empties the message-content and
 * attachment tables, then registers every row of the accounts table as an Android system account.
 * addAccountsToSystem walks the rows ordered by _id and hands each to addAccountToAccountManager.
 * That method creates the account, copies its order number and session, and turns on contacts
 * sync. The context passed to the constructor must be the MailApplication instance, because the
 * final sync request casts getContext() to it.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.sql.SQLException;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.AccountAdder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_35_to_36")
public class From35To36 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From35To36.class);

    public From35To36(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            db.execSQL("ALTER TABLE 'mais_attachments' ADD COLUMN show_thumbnail BOOLEAN;");
            db.execSQL("DELETE FROM 'mail_message_content';");
            db.execSQL("DELETE FROM 'mais_attachments';");

            addAccountsToSystem(db, getContext());
        } finally {
            LOG.i("finish migration from 35 to 36");
        }
    }

    /**
     * An empty accounts table registers nothing. The cursor is closed in finally even when
     * registering one account throws; that exception then skips the remaining rows and reaches
     * migrate.
     */
    private void addAccountsToSystem(SQLiteDatabase db, Context context) {
        Cursor cursor = null;
        try {
            cursor = db.query("accounts", null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                do {
                    addAccountToAccountManager(context,
                            cursor.getString(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("password")),
                            cursor.getInt(cursor.getColumnIndex("order_number")),
                            cursor.getString(cursor.getColumnIndex("active_session")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * order_number is stored as a string, so 3 becomes "3", because account user data holds only
     * strings. Contacts sync is both enabled for automatic runs and requested once now.
     */
    void addAccountToAccountManager(Context context, String accountName, String password, int orderNumber, String sessionId) {
        LOG.i("addAccountToAccountManager" + accountName);
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        final Account account = new Account(accountName, "com.my.mail");
        final AccountAdder accountAdder = new AccountAdder(accountManager, account, password);
        accountAdder.putUserData("order_number", String.valueOf(orderNumber));
        accountAdder.add();
        // Stores the database session as the "ru.pelraro" auth token, so users stay logged in without
        // re-entering the password.
        accountManager.setAuthToken(account, "ru.pelraro", sessionId);
        ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true); // Force sync
        ((MailApplication) getContext()).getDataManager().requestSync(account, "com.android.contacts", bundle);
    }
}
