/*
 * Turns on syncing of the com.my.mailbox.content authority for every system account of type
 * com.my.mail, marking each account syncable and enabling automatic sync. It changes only account
 * sync settings, not the database. With no such accounts, the loop does nothing.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.auth.AccountUtils;
import ru.pelraro.util.log.Log;

public class From38To39 extends MigrationWithContext implements Migration {
    private static final Log LOG = Log.getLog(From38To39.class);

    public From38To39(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        try {
            for (Account account : AccountUtils.asList(AccountManager.get(getContext().getApplicationContext()).getAccountsByType("com.my.mail"))) {
                ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
                ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
            }
        } finally {
            LOG.i("finish migration From38To39");
        }
    }
}
