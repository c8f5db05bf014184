/*
 * Upgrades both preferences and the mail database in one pass. If the stored "subscript"
 * preference differs from its localized default, the value is copied into a per-account preference
 * for every profile. Each folder of each account is then cut to its 60 highest-_id headers, and
 * content and attachment rows whose ids match no remaining header are deleted. Finally a snippet
 * column is added to mail_message and the content table is rebuilt by copying. The header trim
 * must run before the content trim, because the surviving header ids decide which content rows are
 * kept.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.settings.b;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From41To43")
public class From41To43 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From41To43.class);

    public From41To43(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");

        Context context = getContext();
        // The default is the default_subscript string formatted with the app name. Only an exact
        // equals() match counts as unchanged, so even a small edit to the default is copied to
        // every account.
        String defValue = context.getString(R.string.default_subscript, context.getString(R.string.default_subscript_app_name));
        // When no "subscript" key is stored, getString returns defValue, so the check below skips
        // copying.
        String currentValue = PreferenceManager.getDefaultSharedPreferences(context).getString("subscript", defValue);
        if (!currentValue.equals(defValue)) {
            setSubscriptForAllAccounts(currentValue, context);
        }

        // The account ids are read once, before any deletion, and come back ordered by _id.
        List<String> allAccounts = getAllAccounts(db);

        // Headers are trimmed first. truncateMessagesContent then builds its keep-list from
        // whatever headers survive.
        truncateMessagesHeaders(allAccounts, db);
        truncateMessagesContent(db);
        // Existing rows get NULL in the new snippet column.
        db.execSQL("ALTER TABLE 'mail_message' ADD COLUMN snippet VARCHAR;");
        alterTableMessageContent(db);
        LOG.v("end");
    }

    // Recreates the content table with the current schema, copying the existing rows over.
    private void alterTableMessageContent(SQLiteDatabase db) {
        // `to` and `from` are quoted because both are SQL keywords. IF NOT EXISTS lets a leftover
        // table from an interrupted run be reused rather than fail here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content_new` (`to_list` VARCHAR , `copy` VARCHAR , `to` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `is_unreaded` SMALLINT , `id` INTEGER , `hasHtml` INTEGER , PRIMARY KEY (`id`) );");
        // The copy runs before the drop, so if this INSERT throws, the original table is still in
        // place.
        db.execSQL("INSERT INTO mail_message_content_new (to_list, copy, 'to', 'from', from_full, subject_re, subject_fwd, subject, let_body_html, let_body_plain, _id, reply_to, next_id, prev_id, quote_string, resent_comment, resent_date, resent_from, resent_to, reply_all_cc, reply_all_to, date_full, is_replied, is_forwarded, is_flagged, is_unreaded, id, hasHtml) SELECT to_list, copy, `to`, `from`, from_full, subject_re, subject_fwd, subject, let_body_html, let_body_plain, _id, reply_to, next_id, prev_id, quote_string, resent_comment, resent_date, resent_from, resent_to, reply_all_cc, reply_all_to, date_full, is_replied, is_forwarded, is_flagged, is_unreaded, id, hasHtml FROM mail_message_content;");
        db.execSQL("DROP TABLE mail_message_content;");
        // The rename restores the old name, so all later queries keep using mail_message_content.
        db.execSQL("ALTER TABLE mail_message_content_new RENAME TO mail_message_content;");
    }

    // Removes content and attachments of messages that no longer have a header.
    private void truncateMessagesContent(SQLiteDatabase db) {
        StringBuilder messageIds = new StringBuilder();
        List<String> allMessageIds = getAllMessageIds(db);
        // With no headers left, both deletes are skipped and content and attachments stay
        // untouched.
        if (allMessageIds.size() > 0) {
            // The ids are joined with commas, so ids 5, 9 and 12 give "5,9,12".
            messageIds.append(allMessageIds.get(0));

            for (int i = 1; i < allMessageIds.size(); i++) {
                messageIds.append(",").append(allMessageIds.get(i));
            }
            // The ids are spliced into the SQL as text rather than bound. They come from the id
            // column of mail_message, while the content table is matched on its own id column.
            db.execSQL("DELETE FROM mail_message_content WHERE id NOT IN ( " + messageIds.toString() + ");");
            // Attachment rows are matched through mMessageContent_id against the same list of
            // header ids.
            db.execSQL("DELETE FROM mais_attachments WHERE mMessageContent_id NOT IN ( " + messageIds.toString() + ");");
        }
    }

    private List<String> getAllMessageIds(SQLiteDatabase db) {
        List<String> ret = new ArrayList<>();
        Cursor c = null;
        try {
            // All columns are selected but only id is read. Rows are ordered by id.
            c = db.query("mail_message", null, null, null, null, null, "id");
            if (c.moveToFirst()) {
                do {
                    ret.add(c.getString(c.getColumnIndex("id")));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Issues one DELETE per (account, folder) pair. An account with no folders issues none.
     */
    private void truncateMessagesHeaders(List<String> accounts, SQLiteDatabase db) {
        for (String account : accounts) {
            for (Long aLong : getAllFolders(account, db)) {
                truncateFolder(account, aLong, db);
            }
        }
    }

    // Keeps only the 60 newest message headers of the folder.
    private void truncateFolder(String account, long folder, SQLiteDatabase db) {
        // The account is bound twice, once for each placeholder, while the folder id is
        // concatenated as a long. For a folder holding headers with _id 1..75, rows 1..15 are
        // deleted and 16..75 are kept. A folder with 60 or fewer headers keeps all of them.
        db.execSQL("DELETE FROM mail_message WHERE account = ? AND mFolder = " + folder + " AND _id NOT IN ( SELECT _id FROM mail_message WHERE account = ? AND mFolder = " + folder + " ORDER BY _id DESC LIMIT 60 );",
                new Object[]{account, account});
    }

    private List<Long> getAllFolders(String account, SQLiteDatabase db) {
        List<Long> ret = new ArrayList<>();
        Cursor c = null;
        try {
            // Only the _id column is fetched, filtered to the given account and ordered by _id.
            c = db.query("folder", new String[]{"_id"}, "account = ?", new String[]{account}, null, null, "_id");
            if (c.moveToFirst()) {
                do {
                    ret.add(c.getLong(c.getColumnIndex("_id")));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    private List<String> getAllAccounts(SQLiteDatabase db) {
        List<String> accounts = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("accounts", null, null, null, null, null, "_id");
            if (c.moveToFirst()) {
                do {
                    accounts.add(c.getString(c.getColumnIndex("_id")));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accounts;
    }

    /**
     * Profiles come from the application's data manager, not from the db handle passed to migrate.
     * Each profile gets the same value under the key b.b returns for its login.
     */
    private void setSubscriptForAllAccounts(String subscription, Context context) {
        List<MailboxProfile> profiles = ((MailApplication) context.getApplicationContext()).getDataManager().getAccountsFromDB();
        for (MailboxProfile profile : profiles) {
            // A new editor is opened for each profile, and each apply() writes asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(b.b(profile.getLogin()), subscription).apply();
        }
    }

}
