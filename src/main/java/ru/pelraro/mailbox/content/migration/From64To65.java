/*
 * Rebuilds `mais_attachments` so that each row carries an account and the pair (account, _id) is
 * unique. It copies the old rows into a new table and fills `account` from the owning
 * `mail_message_content` row, once for each device account of one type. It then deletes message
 * content and attachments left without an account, drops the old table and renames the new one
 * into its place. The copy, the account fill and the cleanup must all finish before the drop,
 * because after it the old data is gone.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.AccountUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From64To65")
public class From64To65 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From64To65.class);

    protected From64To65(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.i("start");
        try {
            // The SELECT below does not copy `id`, so each row gets a fresh autoincrement id here;
            // `account` starts NULL and is filled afterwards.
            database.execSQL("CREATE TABLE IF NOT EXISTS mais_attachments_new (id INTEGER PRIMARY KEY AUTOINCREMENT , _id VARCHAR , account VARCHAR , name VARCHAR , show_name VARCHAR , size VARCHAR , url_name VARCHAR , content_type VARCHAR , host VARCHAR , show_thumbnail BOOLEAN , mMessageContent_id INTEGER , UNIQUE (account,_id) ) ");
            insertDataToAttachmentsNew(database);
            // Runs after every account has been processed, so a row still NULL matched none of the
            // accounts found on the device.
            removeEmptyAccountData(database);
            // Dropping first frees the name `mais_attachments` for the rebuilt table in the rename
            // that follows.
            database.execSQL("DROP TABLE mais_attachments;");
            database.execSQL("ALTER TABLE mais_attachments_new RENAME TO mais_attachments;");
        } finally {
            LOG.i("finish migration");
        }
    }

    private void insertDataToAttachmentsNew(SQLiteDatabase database) {
        // Account is NULL for every row at this point; two old rows of the same account that share
        // an _id hit the UNIQUE constraint once accounts are set.
        database.execSQL("INSERT INTO mais_attachments_new "
                + "(_id, name, show_name, size, url_name, content_type, host, show_thumbnail, mMessageContent_id) "
                + "SELECT _id, name, show_name, size, url_name, content_type, host, show_thumbnail, mMessageContent_id"
                + " FROM mais_attachments;");
        // The AccountManager is obtained from the application context of the Context held by
        // MigrationWithContext.
        AccountManager am = AccountManager.get(getContext().getApplicationContext());
        // Each attachment takes the account of the message content it belongs to
        for (Account account : AccountUtils.asList(am.getAccountsByType("com.my.mail"))) {
            // Matches by row id, so only the rows that joined this account's message content get
            // the account.
            database.execSQL("UPDATE mais_attachments_new "
                            + "SET account =? "
                            + "WHERE id IN "
                            + "(SELECT "
                            + "a.id "
                            + "FROM mais_attachments_new a "
                            + "JOIN mail_message_content m ON a.mMessageContent_id = m.id "
                            + "AND m.account =?);"
                    , new String[] {account.name, account.name});
        }
    }

    private void removeEmptyAccountData(SQLiteDatabase database) {
        // Must run before the attachment delete below: this join finds content through attachments
        // whose account is NULL, and once those rows are gone the subquery would match nothing.
        // Example: content 5 with an unassigned attachment is deleted here, then that attachment
        // is deleted below. Content rows with no attachments are not touched, since the JOIN needs
        // a matching attachment.
        database.execSQL("DELETE FROM mail_message_content "
                + "WHERE id IN "
                + "(SELECT "
                + "m.id "
                + "FROM mail_message_content m "
                + "JOIN mais_attachments_new "
                + "a ON a.mMessageContent_id = m.id "
                + "AND a.account IS NULL);");
        database.execSQL("DELETE FROM mais_attachments_new "
                + "WHERE account IS NULL;");
    }

}
