/*
 * Rebuilds mail_message_content with a fixed set of columns and keeps each row's `id`, so any
 * column outside that set is dropped. deleteUnusedColumnsFromTable creates a temporary table with
 * the wanted schema and copies every row across, using one column list for both INSERT and SELECT.
 * It then drops the original and renames the temporary table to the original name. fieldsList
 * supplies that list, and every name in it must exist in both the old and new tables or the copy
 * fails.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From60To61")
public class From60To61 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From60To61.class);

    protected From60To61(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        deleteUnusedColumnsFromTable(db, MailMessageContent.class);
        LOG.v("end");
    }

    private void deleteUnusedColumnsFromTable(SQLiteDatabase db, Class modelClass) throws SQLException {
        String tableName = "mail_message_content";
        String tmpTableName = tableName + "_andmail_3670";

        // The temporary table keeps the UNIQUE pair on account and `_id`. Duplicate pairs in the
        // old table would make the INSERT fail, and the original table would not yet have been
        // dropped.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tmpTableName + "` (`to_list` VARCHAR , `account` VARCHAR , `attachlinks_duedate` VARCHAR , `attachlinks_group_id` VARCHAR , `copy` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `to` VARCHAR , `subject_re` VARCHAR , `subject_fwd` VARCHAR , `subject` VARCHAR , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `reply_to` VARCHAR , `next_id` VARCHAR , `prev_id` VARCHAR , `quote_string` VARCHAR , `resent_comment` VARCHAR , `resent_date` VARCHAR , `resent_from` VARCHAR , `resent_to` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `hasHtml` INTEGER , `date_full` BIGINT , `is_replied` SMALLINT , `is_forwarded` SMALLINT , `is_flagged` SMALLINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_unreaded` SMALLINT , UNIQUE (`account`,`_id`) ) ");

        // `id` is in the list, so each row keeps its id across the rebuild. For example, a row
        // with id 42 is inserted with id 42, not with a new AUTOINCREMENT value.
        String fieldsList = fieldsList();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ")
            .append(tmpTableName)
            .append(" (")
            .append(fieldsList)
            .append(") ")
            .append("SELECT ")
            .append(fieldsList)
            .append(" FROM ")
            .append(tableName)
            .append(";");

        LOG.v("coping data from current table " + tableName + " to temp table " + tmpTableName + " with sql statement: " + sql);
        // Columns are matched by the shared list, not by position in either table, so the order of
        // columns in the two schemas does not matter.
        db.execSQL(sql.toString());

        LOG.v("droping table " + tableName);
        // The drop must come before the rename, because the target name has to be free for RENAME
        // TO to succeed.
        db.execSQL("DROP TABLE " + tableName + ";");

        LOG.v("renaming temp table " + tmpTableName + " to current table " + tableName);
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + tableName + ";");
    }

    private String fieldsList() {
        // Backticks quote names such as `from` and `to`, which are SQL keywords and cannot appear
        // bare as column names.
        return "`to_list`, `account`, `attachlinks_duedate`, `attachlinks_group_id`, `copy`, `from`, `from_full`, `to`, `subject_re`, `subject_fwd`, `subject`, `let_body_html`, `let_body_plain`, `_id`, `reply_to`, `next_id`, `prev_id`, `quote_string`, `resent_comment`, `resent_date`, `resent_from`, `resent_to`, `reply_all_cc`, `reply_all_to`, `hasHtml`, `date_full`, `is_replied`, `is_forwarded`, `is_flagged`, `id`, `is_unreaded`";
    }

}
