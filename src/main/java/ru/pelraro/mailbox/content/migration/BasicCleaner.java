/*
 * Trims the mail database so that each account and folder keeps only its newest HEADERS_LIMIT
 * messages by _id. cleanUp deletes attachment rows, then content rows, then message rows outside
 * that kept set, logging each step's time in seconds. Subclasses reuse createDeleteStatement for
 * their own tables and call super.cleanUp afterwards. They can also change the attachment table or
 * the join column through the two protected getters.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BasicCleaner")
public class BasicCleaner implements Cleaner {

    /**
     * Maximum number of messages kept per account and folder; it is formatted into the counting
     * subquery.
     */
    public static final int HEADERS_LIMIT = 100;

    private static final Log LOG = Log.getLog(BasicCleaner.class);

    @Override
    public void cleanUp(SQLiteDatabase db) throws SQLException {
        final String simpleAttachmentSql = createSimpleAttachesStatement();
        final String deleteMailContentSql = createDeleteMailContentStatement();
        final String deleteMessagesSql = createDeleteMessagesStatement();
        long start1 = System.currentTimeMillis();
        db.execSQL(simpleAttachmentSql);
        long finish1 = System.currentTimeMillis();
        LOG.d("clean up times attaches" + (((finish1 - start1) / (1000.0))));
        long start2 = System.currentTimeMillis();
        db.execSQL(deleteMailContentSql);
        long finish2 = System.currentTimeMillis();
        LOG.d("clean up times mail_message_content" + (((finish2 - start2) / (1000.0))));
        long start3 = System.currentTimeMillis();
        db.execSQL(deleteMessagesSql);
        long finish3 = System.currentTimeMillis();
        LOG.d("clean up times mailmessages" + (((finish3 - start3) / (1000.0))));
    }

    /**
     * Deletes rows of table whose field is not the id of a content row matched to a kept message,
     * where a match needs an equal _id and an equal key column. The kept-message subquery is
     * already formatted, so only the table, the field name and the key column fill this template.
     */
    protected String createDeleteStatement(String table, String field) {
        final String mailsSelectionStatement = prepareMailsSelectionStatement("account, mFolder, id, _id");
        final String fieldName = new StringBuilder(table).append(".").append(field).toString();
        final String target = String.format(
                "DELETE FROM %1$s " +
                        "WHERE %2$s NOT IN (" +
                        " SELECT mail_message_content.id FROM" +
                        " mail_message_content, " +
                        " (" + mailsSelectionStatement + ") AS t1" +
                        " WHERE mail_message_content._id = t1._id" +
                        " AND mail_message_content.%4$s = t1.%4$s" +
                        " );",
                table,
                fieldName,
                HEADERS_LIMIT,
                getForeignKeyColumn());
        return target;
    }

    /**
     * The column is read from both mail_message_content and the kept set t1, so it must be one of
     * the columns selected there: account, mFolder, id or _id.
     */
    protected String getForeignKeyColumn() {
        return "id";
    }

    private String createDeleteMessagesStatement() {
        final String mailsSelectionStatement = prepareMailsSelectionStatement("id");
        return String.format(
                "DELETE FROM mail_message " +
                        "WHERE id NOT IN ( " +
                        mailsSelectionStatement +
                        " )",
                HEADERS_LIMIT
        );
    }

    private String createSimpleAttachesStatement() {
        return createDeleteStatement(getAttachTableName(), "mMessageContent_id");
    }

    @NonNull
    protected String getAttachTableName() {
        return "mais_attachments";
    }

    private String createDeleteMailContentStatement() {
        return createDeleteStatement("mail_message_content", "id");
    }

    /**
     * Keeps a message when at most HEADERS_LIMIT messages of its account and folder have an _id at
     * least as large. Example: a folder holding _id 1 to 150 keeps 51 to 150, since message 51
     * counts 100 and message 50 counts 101.
     */
    private String prepareMailsSelectionStatement(String outType) {
        return String.format(
                "SELECT %2$s FROM " +
                        " mail_message " +
                        " m1 WHERE (" +
                        " SELECT COUNT(*) FROM" +
                        " mail_message " +
                        " m2 WHERE m2.mFolder = m1.mFolder" +
                        " AND m2.account = m1.account" +
                        " AND m2._id >= m1._id" +
                        " ) <= %1$d " +
                        "ORDER BY account, mFolder, _id", HEADERS_LIMIT,
                outType
        );
    }
}
