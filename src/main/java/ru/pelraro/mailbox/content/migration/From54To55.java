/*
 * Rebuilds the mail_message_content table so that each content row carries the account of its
 * mail_message and is unique per account and `_id`. migrate creates an empty copy table and fills
 * it from the old table joined to mail_message on their shared id. It then drops the old table and
 * renames the copy into its place, logging row counts before and after the fill through logCount.
 * The copy's `id` column is not filled from the old rows, so AUTOINCREMENT gives the copied rows
 * new ids. The steps must run in this order, because the rename needs the name that the drop
 * frees.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From54To55")
public class From54To55 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From54To55.class);

    public From54To55(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("start migration");

        // The copy holds the old columns plus `account`. Because of the UNIQUE pair, two joined
        // rows with the same `_id` under one account would make the INSERT below fail and execSQL
        // throw, which stops the migration before the old table is dropped. If a table with this
        // name already exists, it is kept as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content_copy` (`to_list` VARCHAR , `account` VARCHAR , `attachlinks_duedate` VARCHAR , `attachlinks_group_id` VARCHAR , `copy` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `to` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `reply_to` VARCHAR , `hasHtml` INTEGER , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_unreaded` SMALLINT , UNIQUE (`account`,`_id`) ) ");
        // Logging the source count here and the copy count after the INSERT shows in the log how
        // many rows the join left out.
        logCount(db, "mail_message_content");

        // The INNER JOIN keeps only content rows whose id also exists in mail_message and takes
        // account from that message. Content rows with no message are not copied and are lost when
        // the old table is dropped. For example, content ids 1, 2 and 3 with messages only for 1
        // and 3 give a copy of two rows. `id` is absent from the column list, so the copied rows
        // get new ids.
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
        // The drop must come before the rename, because RENAME TO fails while another table still
        // holds the target name.
        db.execSQL("DROP TABLE mail_message_content;");
        db.execSQL("ALTER TABLE mail_message_content_copy RENAME TO mail_message_content;");

        LOG.d("finish migration");
    }

    /**
     * Runs a count query on the given table and logs the single value, read as text. The cursor is
     * closed in finally even if the query or the read throws. tableName is concatenated into the
     * SQL, and both callers pass fixed table names.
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
