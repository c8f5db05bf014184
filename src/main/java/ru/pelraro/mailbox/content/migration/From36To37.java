/*
 * Copies order numbers and sessions from the accounts table onto existing system accounts.
 * updateAccounts walks the rows ordered by _id and passes each to updateOrder, which finds system
 * accounts of type com.my.mail by name. Unlike From35To36, it never creates accounts, so a row
 * with no matching system account changes nothing.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.AccountUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From36To37")
public class From36To37 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From36To37.class);

    public From36To37(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            updateAccounts(db, getContext());
        } finally {
            LOG.i("finish migration from 36 to 37");
        }
    }

    /**
     * The cursor is closed in finally. An empty table leaves every system account as it was.
     */
    private void updateAccounts(SQLiteDatabase db, Context context) {
        Cursor cursor = null;
        try {
            cursor = db.query("accounts", null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                do {
                    updateOrder(context,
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
     * Scans all system accounts of the type for each row. Every account whose name equals
     * accountName exactly, case included, gets order_number as a string and sessionId as the
     * ru.pelraro auth token.
     */
    static void updateOrder(Context context, String accountName, String password, int orderNumber, String sessionId) {
        LOG.i("alter accounts" + accountName);
        final AccountManager accountManager  = AccountManager.get(context.getApplicationContext());
        for (Account account : AccountUtils.asList(accountManager.getAccountsByType("com.my.mail"))){
            if (account.name.equals(accountName)){
                accountManager.setUserData(account, "order_number", String.valueOf(orderNumber));
                accountManager.setAuthToken(account, "ru.pelraro", sessionId);
            }
        }
    }
}
