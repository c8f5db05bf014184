/*
 * Copies a reduced subset of rows from a source SQLite mail database into a destination database
 * by attaching the source file to the destination connection and running one INSERT INTO … SELECT
 * per table and filter. transfer first copies every entity class not listed as mutable, each
 * restricted by account ids or by ids derived from them. It then copies the newest messages and
 * thread representations per account and folder, followed by content, attachments and threads that
 * match rows already present in the destination. Between steps a ShrinkTerminationCondition is
 * polled, and stopping raises InterruptedException, which transfer reports as a Failed result. The
 * destination's sync and journal settings are relaxed before copying and reset in a finally block,
 * which also detaches the source.
 */
package ru.pelraro.mailbox.content.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.RemovedAttachedFileIndex;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.SqliteDatabases;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.mailbox.content.pushfilters.PushFilterActionEntity;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logLevel = Level.D, logTag = "TransferImpl")
public class TransferImpl implements Transfer<TransferResult, SqliteHelper> {

    private static final Log LOG = Log.getLog(TransferImpl.class);
    /**
     * Row cap per account-folder pair for both MailMessage and MailThreadRepresentation, applied
     * by LIMIT in each INSERT … SELECT; with 3 accounts of 4 folders each, up to 12 × 100 = 1200
     * messages can be copied.
     */
    public static final int LIMIT = 100;
    /**
     * Constructor classes minus MUTABLE_ENTITIES, copied in the first phase with the filter chosen
     * by getWhereClause.
     */
    private final List<Class<?>> immutableEntities;
    /**
     * Classes left out of the first phase; transferMailMessages copies them instead, with filters
     * that depend on rows already copied.
     */
    @SuppressWarnings("unchecked")
    private static final Set<Class<?>> MUTABLE_ENTITIES = new LinkedHashSet<Class<?>>();
    static {
        MUTABLE_ENTITIES.add(MailMessage.class);
        MUTABLE_ENTITIES.add(MailMessageContent.class);
        MUTABLE_ENTITIES.add(MailThread.class);
        MUTABLE_ENTITIES.add(MailThreadRepresentation.class);
        MUTABLE_ENTITIES.add(Attach.class);
        MUTABLE_ENTITIES.add(AttachLink.class);
        MUTABLE_ENTITIES.add(AttachCloud.class);
        MUTABLE_ENTITIES.add(AttachCloudStock.class);
        MUTABLE_ENTITIES.add(AttachMoney.class);
    }

    /**
     * Maps a first-phase class to the WhereClause that restricts its rows; a class missing here
     * gets WhereClause.EMPTY, so all of its source rows are copied.
     */
    private static final Map<Class<?>, WhereClause> SPECIAL_ENTITIES = new HashMap<Class<?>, WhereClause>();
    static {
        SPECIAL_ENTITIES.put(MailBoxFolder.class, WhereClause.FOR_ACCOUNTS);
        SPECIAL_ENTITIES.put(PushFilterEntity.class, WhereClause.FOR_ACCOUNTS);
        SPECIAL_ENTITIES.put(PushFilterActionEntity.class, WhereClause.FOR_PUSH_FILTERS);
        SPECIAL_ENTITIES.put(Filter.class, WhereClause.FOR_ACCOUNTS);
        SPECIAL_ENTITIES.put(FilterCondition.class, WhereClause.FOR_FILTER_CONDITIONS);
        //send
        SPECIAL_ENTITIES.put(SendMessagePersistParamsImpl.class, WhereClause.FOR_ACCOUNTS);
        //new push
        SPECIAL_ENTITIES.put(NewMailPush.class, WhereClause.FOR_NEW_PUSH);
        //send - attachment
        SPECIAL_ENTITIES.put(AttachPersistInfo.class, WhereClause.FOR_SEND_ATTACH_INFO);
        SPECIAL_ENTITIES.put(RemovedAttachedFileIndex.class, WhereClause.FOR_SEND_REMOVE_ATTACH_INDEX);
    }

    public TransferImpl(Set<Class<?>> mailDatabaseBuildingClasses) {
        // Copying into a new list lets removeAll run without changing the caller's set; the order
        // follows the set's iteration order.
        immutableEntities = new ArrayList<Class<?>>(mailDatabaseBuildingClasses);
        immutableEntities.removeAll(MUTABLE_ENTITIES);
    }

    @Override
    public TransferResult transfer(SqliteHelper source, SqliteHelper destination, ShrinkTerminationCondition shrinkCondition) {
        // prepareDbForTransfer runs before the try, so an exception thrown there reaches the
        // caller instead of becoming Failed, and the restore step does not run.
        prepareDbForTransfer(source, destination);
        TransferResult transferResult;
        try {
            transferResult = transferImmutableEntities(source, destination, shrinkCondition);
            // The message phase runs only if the first phase reports Ok, because its attachment
            // and thread steps read the destination after the first phase has filled it.
            if (TransferResult.isOk(transferResult)) {
                transferResult = transferMailMessages(source, destination, shrinkCondition);
            }
        } catch (Exception e) {
            // Any exception lands here, including InterruptedException from checkInterruption and
            // TransferException from a failed insert, and is returned as Failed instead of being
            // thrown.
            LOG.w("Transfer failed: ", e);
            return new TransferResult.Failed(e);
        } finally {
            restoreDestinationDbSettings(destination);
        }
        return transferResult;

    }

    /**
     * Resolves the absolute path of the source file through the application context, then attaches
     * it to the destination connection under the schema name source, which createSql uses as
     * source.`table`.
     */
    private void prepareDbForTransfer(SqliteHelper source, SqliteHelper destination) {
        Context appContext = source.getApplicationContext();
        final File file = appContext.getDatabasePath(source.getDatabaseName());
        String sourcePath = file.getAbsolutePath();
        // Opens the source through its helper, which creates or upgrades it if needed, before the
        // destination attaches the same file.
        source.getReadableDatabase();
        if (destination != null) {
            SQLiteDatabase writable = destination.getWritableDatabase();
            writable.execSQL("PRAGMA synchronous = OFF");
            writable.rawQuery("PRAGMA journal_mode = MEMORY", null).close();
            writable.execSQL("ATTACH DATABASE '" + sourcePath + "' AS source");
        }
    }

    /**
     * Undoes prepareDbForTransfer in reverse. The values ON and DELETE are fixed here and are not
     * read back from what the database had before the transfer.
     */
    private void restoreDestinationDbSettings(SqliteHelper destination) {
        if (destination != null) {
            SQLiteDatabase writable = destination.getWritableDatabase();
            writable.execSQL("DETACH source");
            writable.execSQL("PRAGMA synchronous = ON");
            writable.rawQuery("PRAGMA journal_mode = DELETE", null).close();
        }
    }

    /**
     * Works in two passes. The first computes each class's id list by reading the source, outside
     * any transaction, and checks for interruption per class. The second runs every insert inside
     * one destination transaction, so a failure in any class rolls back all first-phase inserts.
     */
    private TransferResult transferImmutableEntities(SqliteHelper source, SqliteHelper destination, ShrinkTerminationCondition shrinkCondition) throws TransferException, InterruptedException {
        Map<Class<?>, String> whereClauseMap = new HashMap<Class<?>, String>();
        // Account ids are rendered as double-quoted strings joined by ", ", for example accounts a
        // and b give "a", "b", which FOR_ACCOUNTS uses as WHERE account IN ("a", "b").
        String mailboxIds = extractEntityIds(getMailboxes(source), EntityIdConverter.STRING_CONVERTER);
        for (Class<?> immutableEntity : immutableEntities) {
            LOG.d("Transfer immutable entity " + immutableEntity);
            checkInterruption(shrinkCondition);
            // For EMPTY this returns null, and EMPTY.formulate ignores it and returns "", so the
            // class is copied without a filter.
            String identifiers = getWhereClause(immutableEntity).prepareWhereIdentifiers(source, mailboxIds);
            whereClauseMap.put(immutableEntity, identifiers);
        }
        SQLiteDatabase writable = destination.getWritableDatabase();
        writable.beginTransaction();
        try {
            // HashMap iteration order is not defined, so the tables are filled in an order
            // unrelated to immutableEntities.
            for (Map.Entry<Class<?>, String> entry : whereClauseMap.entrySet()) {
                Class<?> immutableEntity = entry.getKey();
                checkInterruption(shrinkCondition);
                // OrderBy.NONE with limit 0 produces neither ORDER BY nor LIMIT, so every matching
                // row is copied.
                basicTransfer(immutableEntity, destination, getWhereClause(immutableEntity).formulate(entry.getValue()), OrderBy.NONE, 0);
            }
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
        return new TransferResult.Ok();
    }

    private WhereClause getWhereClause(Class<?> immutableEntity) {
        WhereClause whereClause = WhereClause.EMPTY;
        if (SPECIAL_ENTITIES.containsKey(immutableEntity)) {
            whereClause = SPECIAL_ENTITIES.get(immutableEntity);
        }
        return whereClause;
    }

    /**
     * Turns a false shouldContinueShrink into InterruptedException, which unwinds any open
     * transaction via its finally block and reaches transfer's catch.
     */
    private void checkInterruption(ShrinkTerminationCondition shrinkCondition) throws InterruptedException {
        if (!shrinkCondition.shouldContinueShrink()) {
            throw new InterruptedException();
        }
    }

    /**
     * 1) Перенесение всех сообщений по одному email'у
     * 2) Определение используемых ими тел сообщений
     * 3) П.1-3, но для тредов
     * 4) Все объекты MailMessageContent, идентификаторы которых имеются в перенесенных обьектах MailMessage
     * 5) Вообще, все объекты, которые указывают на MailMessageContent
     */
    private TransferResult transferMailMessages(SqliteHelper source, SqliteHelper destination, ShrinkTerminationCondition shrinkCondition) throws SQLException, TransferException, InterruptedException {
        // The source is read first to build one message clause and one thread-representation
        // clause per account-folder pair. Later steps read ids back from the destination, so
        // content, attachments and threads follow only the messages and representations that
        // survived the LIMIT.
        Cursor mailboxes = getMailboxes(source);
        SQLiteDatabase writable = destination.getWritableDatabase();
        List<String> mailMessageWhereClauses = new ArrayList<String>();
        List<String> mailThreadRepresentationWhereClauses = new ArrayList<String>();
        while (mailboxes.moveToNext()) {
            checkInterruption(shrinkCondition);
            String mailboxId = mailboxes.getString(0);
            Cursor folders = getMailFolders(source, mailboxId);
            while (folders.moveToNext()) {
                long folderId = folders.getLong(0);
                mailMessageWhereClauses.add(getMailMessageWhereClause(mailboxId, folderId));
                // Thread ids are looked up again for each folder, but they depend only on the
                // mailbox, so every folder of one mailbox gets the same thread list.
                mailThreadRepresentationWhereClauses.add(getMailThreadRepresentationWhereClause(source, mailboxId, folderId));
            }
            folders.close();
        }
        mailboxes.close();
        writable.beginTransaction();
        try {
            checkInterruption(shrinkCondition);
            // Descending _id with LIMIT 100 keeps the 100 rows with the highest _id in each
            // account-folder pair.
            transferWithWhereBatch(MailMessage.class, destination, mailMessageWhereClauses, OrderBy.desc("_id"), LIMIT);
            checkInterruption(shrinkCondition);
            transferWithWhereBatch(MailThreadRepresentation.class, destination, mailThreadRepresentationWhereClauses, OrderBy.desc("last"), LIMIT);
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
        checkInterruption(shrinkCondition);
        // Content rows are matched by _id against the message _ids now in the destination;
        // messages "m1" and "m2" give WHERE (_id IN ("m1", "m2")). This insert runs outside an
        // explicit transaction.
        transferMailMessageContent(destination, getMailMessagesIds(destination));
        // Read after the content insert so that the attachment filters cover only content that was
        // copied.
        String messageContentIds = getMailMessageContentIds(destination);
        String threadIds = getThreadRepresentationThreadIds(destination);
        writable.beginTransaction();
        try {
            checkInterruption(shrinkCondition);
            // Each attachment table points to its content through its own column name, so each has
            // its own helper method.
            transferAttach(destination, messageContentIds);
            transferAttachLink(destination, messageContentIds);
            transferAttachMoney(destination, messageContentIds);
            transferAttachCloud(destination, messageContentIds);
            transferAttachCloudStock(destination, messageContentIds);
            transferMailThreads(destination, threadIds);
            writable.setTransactionSuccessful();
        } finally {
            writable.endTransaction();
        }
        return new TransferResult.Ok();

    }

    /**
     * Runs one insert per clause, so orderBy and limit apply within each account-folder pair and
     * not across the whole list.
     */
    private <T> void transferWithWhereBatch(Class<T> entity, SqliteHelper destination, List<String> where, OrderBy orderBy, int limit) throws TransferException {
        for (String clause : where) {
            basicTransfer(entity, destination, clause, orderBy, limit);
        }
    }

    private void transferMailThreads(SqliteHelper destination, String tids) throws TransferException {
        // If no representation was copied, tids is "" and the clause becomes id IN (); SQLite
        // accepts an empty list, and it matches no rows.
        String whereClause = buildWhereClause("id IN (" + tids +")");
        basicTransfer(MailThread.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private String getThreadRepresentationThreadIds(SqliteHelper destination) {
        return extractEntityIds(destination.getReadableDatabase()
                        .rawQuery("SELECT mail_thread FROM mail_thread_representation", null),
                EntityIdConverter.INT_CONVERTER);
    }

    private String getMailThreadRepresentationWhereClause(SqliteHelper source, String mailboxId, long folderId) throws TransferException {
        String mailboxThreadIds = getMailThreadIds(source, mailboxId);
        // Restricts representations to one folder and to threads whose account is this mailbox.
        return buildWhereClause("folder_id = " + folderId, "mail_thread IN (" + mailboxThreadIds + ")");
    }

    private String getMailThreadIds(SqliteHelper source, String mailboxId) {
        return extractEntityIds(source.getReadableDatabase()
                .rawQuery("SELECT id FROM mail_thread WHERE account = \"" + mailboxId + "\"", null),
                EntityIdConverter.INT_CONVERTER);
    }

    private String getMailMessageWhereClause(String mailboxId, long folderId) {
        // Selects one account's messages in one folder; account ids are strings, folder ids are
        // numbers.
        return buildWhereClause("account = \"" + mailboxId + "\"", "mFolder = " + folderId);
    }

    private void transferMailMessageContent(SqliteHelper destination, String mailMessages) throws TransferException {
        String whereClause = buildWhereClause("_id IN (" + mailMessages +")");
        basicTransfer(MailMessageContent.class, destination, whereClause, OrderBy.NONE, 0);
    }
    
    private void transferAttach(SqliteHelper destination, String messageContentIds) throws TransferException {
        String whereClause = buildWhereClause("mMessageContent_id IN (" + messageContentIds +")");
        basicTransfer(Attach.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private void transferAttachLink(SqliteHelper destination, String messageContentIds) throws TransferException {
        String whereClause = buildWhereClause("messageContent_id IN (" + messageContentIds +")");
        basicTransfer(AttachLink.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private void transferAttachCloud(SqliteHelper destination, String messageContentIds) throws TransferException {
        String whereClause = buildWhereClause("messageContent IN (" + messageContentIds +")");
        basicTransfer(AttachCloud.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private void transferAttachCloudStock(SqliteHelper destination, String messageContentIds) throws TransferException {
        String whereClause = buildWhereClause("messageContent IN (" + messageContentIds +")");
        basicTransfer(AttachCloudStock.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private void transferAttachMoney(SqliteHelper destination, String messageContentIds) throws TransferException {
        // Unlike the other attachment tables, rows with no content reference are copied as well.
        // Parentheses from buildWhereClause keep the OR inside one condition.
        String whereClause = buildWhereClause("message_content IN (" + messageContentIds +") OR message_content IS NULL");
        basicTransfer(AttachMoney.class, destination, whereClause, OrderBy.NONE, 0);
    }

    private String getMailMessageContentIds(SqliteHelper destination) {
        return extractEntityIds(destination.getReadableDatabase()
                .rawQuery("SELECT id FROM mail_message_content", null),EntityIdConverter.INT_CONVERTER);
    }

    private String getMailMessagesIds(SqliteHelper destination) {
        return extractEntityIds(destination.getReadableDatabase()
                .rawQuery("SELECT _id FROM mail_message", null), EntityIdConverter.STRING_CONVERTER);
    }

    /**
     * Joins the first column of every row, rendered by converter, with ", "; rows 5, 7 and 9 with
     * INT_CONVERTER give "5, 7, 9". An empty cursor gives "". The cursor is closed after reading.
     */
    private static String extractEntityIds(Cursor cursor, EntityIdConverter converter) {
        StringBuilder idBuilder = new StringBuilder();
        if (cursor.getCount() > 0) {
            // Moves from before the first row to the first row, so the loop below appends a
            // separator before each later value.
            cursor.moveToNext();
            idBuilder.append(converter.convertToString(cursor));
            while (cursor.moveToNext()) {
                idBuilder.append(", ").append(converter.convertToString(cursor));
            }
        }
        cursor.close();
        return idBuilder.toString();
    }

    private Cursor getMailboxes(SqliteHelper source) {
        // The caller owns the cursor and must close it; column 0 is the account _id.
        return source.getReadableDatabase()
                .rawQuery("SELECT _id FROM accounts", null);
    }

    private Cursor getMailFolders(SqliteHelper source, String mailbox) {
        return source.getReadableDatabase()
                .rawQuery("SELECT _id FROM folder WHERE account = \"" + mailbox + "\"", null);
    }

    /**
     * Wraps each clause in parentheses and joins them with AND; ("a = 1", "b = 2") gives WHERE (a
     * = 1) AND (b = 2), and no arguments give "".
     */
    private String buildWhereClause(String...clauses) {
        StringBuilder where = new StringBuilder();
        if (clauses.length > 0) {
            where.append("WHERE (").append(clauses[0]).append(")");
            for (int i = 1; i < clauses.length; i++) {
                where.append(" AND (").append(clauses[i]).append(")");
            }
        }
        return where.toString();
    }

    /**
     * Resolves the table name from the class through ORMLite's table config for the destination's
     * database type. Any failure, from name lookup or SQL, is rethrown as TransferException
     * carrying the class.
     */
    private <T> void basicTransfer(Class<T> clazz, SqliteHelper destination, String where, OrderBy orderBy, int limit) throws TransferException {
        SQLiteDatabase writable = destination.getWritableDatabase();
        try {
            writable.execSQL(createSql(writable, DatabaseTableConfig.extractTableName(destination.getConnectionSource().getDatabaseType(), clazz), where, orderBy, limit));
        } catch (Exception e) {
            throw new TransferException(clazz, e);
        }
    }

    /**
     * Renders column 0 of the current row as a SQL literal for an IN list; the string variant
     * wraps the value in double quotes.
     */
    private interface EntityIdConverter {
        EntityIdConverter INT_CONVERTER = new EntityIdConverter() {
            @Override
            public String convertToString(Cursor cursor) {
                return Integer.toString(cursor.getInt(0));
            }
        };
        EntityIdConverter STRING_CONVERTER = new EntityIdConverter() {
            @Override
            public String convertToString(Cursor cursor) {
                return "\"" + cursor.getString(0) + "\"";
            }
        };
        EntityIdConverter LONG_CONVERTER = new EntityIdConverter() {
            @Override
            public String convertToString(Cursor cursor) {
                return Long.toString(cursor.getLong(0));
            }
        };

        String convertToString(Cursor cursor);
    }

    /**
     * Holds an optional ORDER BY for createSql; NONE renders as an empty string.
     */
    private static class OrderBy {

        static final OrderBy NONE = new OrderBy("", Sort.NONE);

        private final String mColumnName;
        private final Sort mSort;

        static OrderBy asc(String columnName) {
            return new OrderBy(columnName, Sort.ASC);
        }

        static OrderBy desc(String columnName) {
            return new OrderBy(columnName, Sort.DESC);
        }

        String formulate() {
            // Sort.name() yields ASC or DESC, which are used directly as the SQL keywords.
            return mSort != Sort.NONE ? "ORDER BY "+mColumnName+" "+mSort.name() : "";
        }

        private enum Sort {
            ASC, DESC, NONE
        }

        private OrderBy(String columnName, Sort sort) {
            mColumnName = columnName;
            mSort = sort;
        }
    }

    private String createSql(SQLiteDatabase database, String tableName, String where, OrderBy orderBy, int limit) {
        // Columns come from the destination table, since the database passed in is the
        // destination's, and the same list is used for both INSERT and SELECT. The source table
        // must have every one of these columns.
        Set<String> tableColumns = SqliteDatabases.getTableColumns(database, tableName);
        StringBuilder sqlBuilder = new StringBuilder();
        // Example: table mail_thread with columns id, account and where "WHERE (id IN (1, 2))"
        // gives INSERT INTO `mail_thread` (id, account) SELECT id, account FROM
        // source.`mail_thread` WHERE (id IN (1, 2)), plus LIMIT n when limit is above 0.
        String columnString = TextUtils.join(", ", tableColumns);
        sqlBuilder.append("INSERT INTO `")
                .append(tableName)
                .append("` (")
                .append(columnString)
                .append(") ")
                .append("SELECT ")
                .append(columnString)
                .append(" FROM source.`")
                .append(tableName)
                .append("` ")
                .append(where)
                .append(" ")
                .append(orderBy.formulate())
                .append(limit > 0 ? (" LIMIT " + limit) : "");
        return sqlBuilder.toString();
    }

    /**
     * Each constant pairs a source lookup, prepareWhereIdentifiers, that turns the account id list
     * into the ids its table is filtered by, with formulate, which embeds that list in a WHERE
     * clause. FOR_ACCOUNTS reuses the account ids directly, while the others select parent-row ids
     * owned by those accounts.
     */
    private enum WhereClause {
        EMPTY {
            @Override
            String formulate(String parameters) {
                return "";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                return null;
            }
        },
        FOR_ACCOUNTS {
            @Override
            String formulate(String parameters) {
                return "WHERE account IN ("+parameters+")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                return accountIds;
            }
        },
        FOR_PUSH_FILTERS {
            @Override
            String formulate(String parameters) {
                return "WHERE item_id IN ( " + parameters + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                // Push filter actions are kept when their item_id is the _id of a push_filter_item
                // row of one of the accounts; ids are rendered as longs.
                Cursor cursor = selectIdsIfAccountExists(source, "push_filter_item", "_id", "account", accountIds);
                return TransferImpl.extractEntityIds(cursor, EntityIdConverter.LONG_CONVERTER);
            }
        },
        FOR_FILTER_CONDITIONS {
            @Override
            String formulate(String parameters) {
                return "WHERE filter_id IN ( " + parameters + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                // Filter conditions follow filters_table rows of the accounts; those _ids are
                // rendered as quoted strings.
                Cursor cursor = selectIdsIfAccountExists(source, "filters_table", "_id", "account", accountIds);
                return TransferImpl.extractEntityIds(cursor, EntityIdConverter.STRING_CONVERTER);
            }
        },
        FOR_NEW_PUSH {
            @Override
            String formulate(String parameters) {
                return "WHERE message_id IN ( " + parameters + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                // Uses every source message _id of the accounts, not only messages that the
                // message phase later keeps under LIMIT.
                Cursor cursor = selectIdsIfAccountExists(source, "mail_message", "_id", "account", accountIds);
                return TransferImpl.extractEntityIds(cursor, EntityIdConverter.STRING_CONVERTER);
            }
        },
        FOR_SEND_ATTACH_INFO {
            @Override
            String formulate(String parameters) {
                return "WHERE send_params_id IN ( " + parameters + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                // This constant and FOR_SEND_REMOVE_ATTACH_INDEX share the same lookup and clause,
                // differing only in the table they are applied to.
                Cursor cursor = selectIdsIfAccountExists(source, "send_message_persist_parameters", "id", "account", accountIds);
                return TransferImpl.extractEntityIds(cursor, EntityIdConverter.LONG_CONVERTER);
            }
        },
        FOR_SEND_REMOVE_ATTACH_INDEX {
            @Override
            String formulate(String parameters) {
                return "WHERE send_params_id IN ( " + parameters + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountIds) {
                Cursor cursor = selectIdsIfAccountExists(source, "send_message_persist_parameters", "id", "account", accountIds);
                return TransferImpl.extractEntityIds(cursor, EntityIdConverter.LONG_CONVERTER);
            }
        };

        /**
         * Builds SELECT column FROM table WHERE accountColumn IN (accountIds) on the source; the
         * caller passes the cursor to extractEntityIds, which closes it.
         */
        protected Cursor selectIdsIfAccountExists(SqliteHelper source, String tableName, String column, String accountColumnName, String accountIds) {
            return source.getReadableDatabase()
                    .rawQuery("SELECT " + column + " FROM " + tableName + " WHERE " + accountColumnName + " IN (" + accountIds + ")", null);
        }

        abstract String formulate(String parameters);

        abstract String prepareWhereIdentifiers(SqliteHelper source, String accountIds);
    }
}
