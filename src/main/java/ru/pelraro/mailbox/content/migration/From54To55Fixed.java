/*
 * Rebuilds mail_message_content so that it is keyed by account and `_id`, then points the rows of
 * three attachment tables at the rebuilt rows before the old table goes away. migrate creates a
 * copy table, fills it from the old content joined with mail_message to take each row's account,
 * and logs counts. The copied rows get fresh AUTOINCREMENT ids because `id` is not copied.
 * updateAttachments reads each attachment's reference, asks getNewMessageContentId to turn the old
 * id into the copy's id, and then updates or deletes the attachment. Only after all three tables
 * are handled is the old table dropped and the copy renamed, because the translation needs both
 * tables to exist.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From54To55Fixed")
public class From54To55Fixed implements Migration {

    private static final Log LOG = Log.getLog(From54To55Fixed.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("start migration");

        // Because of the UNIQUE pair on account and `_id`, duplicate pairs in the joined data make
        // the INSERT fail and execSQL throw before any attachment or table is changed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content_copy` (`to_list` VARCHAR , `account` VARCHAR , `attachlinks_duedate` VARCHAR , `attachlinks_group_id` VARCHAR , `copy` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `to` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `reply_to` VARCHAR , `hasHtml` INTEGER , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_unreaded` SMALLINT , UNIQUE (`account`,`_id`) ) ");
        logCount(db, "mail_message_content");

        // The INNER JOIN leaves out content rows whose id has no matching mail_message. Their
        // attachments find no new id later and are deleted. `id` is absent from the column list,
        // so ids in the copy come from the AUTOINCREMENT sequence and can differ from the old
        // ones.
        db.execSQL("INSERT INTO mail_message_content_copy (to_list, "
                + "attachlinks_duedate, "
                + "attachlinks_group_id, "
                + "copy, 'from', "
                + "from_full, "
                + "'to', "
                + "subject_re, "
                + "subject_fwd, "
                + "subject, "
                + "let_body_html, "
                + "let_body_plain, "
                + "_id, "
                + "next_id, "
                + "prev_id, "
                + "quote_string, "
                + "resent_comment, "
                + "resent_date, "
                + "resent_from, "
                + "resent_to, "
                + "reply_all_cc, "
                + "reply_all_to, "
                + "reply_to, "
                + "hasHtml, "
                + "date_full, "
                + "is_replied, "
                + "is_forwarded, "
                + "is_flagged, "
                + "is_unreaded,"
                + "account) "

                + "SELECT mail_message_content.to_list, "
                + "mail_message_content.attachlinks_duedate, "
                + "mail_message_content.attachlinks_group_id, "
                + "mail_message_content.copy, "
                + "mail_message_content.`from`, "
                + "mail_message_content.from_full, "
                + "mail_message_content.`to`, "
                + "mail_message_content.subject_re, "
                + "mail_message_content.subject_fwd, "
                + "mail_message_content.subject, "
                + "mail_message_content.let_body_html, "
                + "mail_message_content.let_body_plain,"
                + "mail_message_content._id, "
                + "mail_message_content.next_id, "
                + "mail_message_content.prev_id, "
                + "mail_message_content.quote_string, "
                + "mail_message_content.resent_comment, "
                + "mail_message_content.resent_date, "
                + "mail_message_content.resent_from, "
                + "mail_message_content.resent_to,"
                + "mail_message_content.reply_all_cc, "
                + "mail_message_content.reply_all_to, "
                + "mail_message_content.reply_to, "
                + "mail_message_content.hasHtml, "
                + "mail_message_content.date_full, "
                + "mail_message_content.is_replied, "
                + "mail_message_content.is_forwarded, "
                + "mail_message_content.is_flagged, "
                + "mail_message_content.is_unreaded, "
                + "mail_message.account "

                + "FROM mail_message_content INNER JOIN mail_message "
                + "ON mail_message_content.id = mail_message.id;");
        logCount(db, "mail_message_content_copy");

        // Each call names an attachment table and the column that holds its content row id. These
        // calls must run while mail_message_content still holds the old ids, because the lookup
        // joins the old table to the copy.
        updateAttachments(db, "mais_attachments", "mMessageContent_id");
        updateAttachments(db, "mais_attachlinks", "messageContent_id");
        updateAttachments(db, "mails_cloud_attachments", "messageContent");

        // After this drop the old ids can no longer be translated, so nothing that calls
        // getNewMessageContentId may come after it.
        db.execSQL("DROP TABLE mail_message_content;");
        db.execSQL("ALTER TABLE mail_message_content_copy RENAME TO mail_message_content;");

        LOG.d("finish migration");
    }

    /**
     * Rewrites each attachment's content reference from the old row id to the new one. It deletes
     * an attachment whose content row was not carried over. An empty table is left untouched. Rows
     * are changed only after the cursor over the same table is closed.
     */
    private void updateAttachments(SQLiteDatabase db, String tableName, String messageFieldName) {
        // Pairs of attachment `_id` and old content id are buffered here, so the cursor over
        // tableName is closed before that same table is updated or deleted from.
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from " + tableName, null);
            if (cursor.moveToFirst()) {
                do {
                    String attachId = cursor.getString(cursor.getColumnIndex("_id"));
                    String messageContentId = cursor.getString(cursor.getColumnIndex(messageFieldName));
                    rows.add(new String[] {attachId, messageContentId});
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String[] row : rows) {
            String attachId = row[0];
            String messageContentId = row[1];

            // Example: an attachment whose reference is 7, where old content row 7 became copy row
            // 3, gets 3 written. If row 7 was not copied, the lookup gives -1 and the attachment
            // row is removed. A null reference also leads to deletion, because it reaches the
            // query as the text "null" and matches no row.
            int newMessageContentId = getNewMessageContentId(db, messageContentId);
            if (newMessageContentId == -1) {
                db.execSQL("DELETE FROM " + tableName + " WHERE _id = ?", new String[] {attachId});
            } else {
                db.execSQL("UPDATE " + tableName + " SET " + messageFieldName + " = ? "
                        + "WHERE _id = ?", new String[] {String.valueOf(newMessageContentId), attachId});
            }
        }
    }

    /**
     * Turns an old content id into the copy's id. It joins the old row to mail_message on id to
     * get the account, then to the copy row with the same `_id` and account. It returns -1 when
     * any join finds nothing. IS is used for the account match so that NULL accounts still pair
     * with each other, where = would never match NULL.
     */
    private int getNewMessageContentId(SQLiteDatabase db, String oldId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT mail_message_content_copy.id from mail_message_content "
                    + "INNER JOIN mail_message ON mail_message_content.id = mail_message.id "
                    + "INNER JOIN mail_message_content_copy ON mail_message_content_copy._id = mail_message_content._id "
                    + "AND mail_message_content_copy.account IS mail_message.account "
                    + "WHERE mail_message_content.id = ?", new String[] {String.valueOf(oldId)});
            if (cursor.moveToFirst()) {
                // The lookup is by `_id` and account, matching the copy's uniqueness.
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Logs the row count of the given table, read as text, and closes the cursor in finally even
     * when the query throws.
     */
    private void logCount(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM " + tableName + ";", null);
            if (cursor.moveToFirst()) {
                LOG.d("SELECT count(*) FROM " + tableName + " = " + cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
