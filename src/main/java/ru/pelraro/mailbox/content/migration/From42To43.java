/*
 * Throws away all cached message content and attachments. mail_message_content is dropped and
 * recreated empty, with the same columns and types as the table From41To43 rebuilds, and every row
 * of mais_attachments is deleted. No rows are copied over.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From42To43")
public class From42To43 implements Migration {

    private static final Log LOG = Log.getLog(From42To43.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        // IF EXISTS keeps the drop from throwing when the table is absent, so the recreate below
        // always starts empty.
        db.execSQL("DROP TABLE IF EXISTS mail_message_content;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content` (`to_list` VARCHAR , `copy` VARCHAR , `to` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `is_unreaded` SMALLINT , `id` INTEGER , `hasHtml` INTEGER , PRIMARY KEY (`id`) ) ");
        // Every attachment row is deleted, regardless of which content it belonged to.
        db.execSQL("DELETE FROM 'mais_attachments';");

        LOG.v("end");
    }
}
