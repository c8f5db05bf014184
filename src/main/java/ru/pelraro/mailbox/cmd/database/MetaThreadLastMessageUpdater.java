/*
 * Collects message ids per folder as messages and thread representations are added, then refreshes
 * the meta thread of the current folder and of each collected folder for one account. For each
 * folder it writes local_last_message_id and, when any are found, a JSON list of up to ten
 * distinct sender names into last_domains. For collected folders whose meta thread's server last
 * message id is among the collected ids, server_last_message_id is also rewritten in SQL with a
 * '-' prefix. The DatabaseProvider supplies the DAOs and is notified before each meta thread
 * update.
 */
package ru.pelraro.mailbox.cmd.database;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.util.JsonUtils;

public class MetaThreadLastMessageUpdater {

    private final DatabaseProvider databaseProvider;
    private final String accountName;
    private final long folderId;

    /**
     * Ids recorded per folder, duplicates kept; filled by the two add methods and read only during
     * updateAllThreads.
     */
    private final LongSparseArray<List<String>> messageIdsByFolder = new LongSparseArray<List<String>>();

    public MetaThreadLastMessageUpdater(DatabaseProvider databaseProvider, String accountName,
                                        long currentFolderId) {
        this.databaseProvider = databaseProvider;
        this.accountName = accountName;
        folderId = currentFolderId;
    }

    public void addMessageId(MailMessage message) {
        getMessageIds(message.getFolderId()).add(message.getMailMessageId());
    }

    public void addRepresentationId(MailThreadRepresentation representation) {
        getMessageIds(representation.getFolderId()).add(representation.getLastMessageId());
    }

    /**
     * Creates the list on first use so the add methods can always append.
     */
    private List<String> getMessageIds(long folderId) {
        if (messageIdsByFolder.get(folderId) == null) {
            messageIdsByFolder.put(folderId, new ArrayList<String>());
        }
        return messageIdsByFolder.get(folderId);
    }

    /**
     * The current folder is updated first without the server id check; if it also has collected
     * ids it is updated a second time in the loop, where the check does apply.
     */
    public void updateAllThreads() throws SQLException {
        updateCurrentFolder();
        for (int i = 0; i < messageIdsByFolder.size(); i++) {
            final long anotherFolderId = messageIdsByFolder.keyAt(i);
            updateFolder(anotherFolderId);
        }
    }

    private void updateCurrentFolder() throws SQLException {
        updateMetaThread(folderId, new MetaThreadUpdater() {
            @Override
            public void apply(MetaThread metaThread, UpdateBuilder<MetaThread, Integer> updater)
                    throws SQLException {
                updater.updateColumnValue("local_last_message_id", findLastMessageId(folderId));
                updateLastDomains(updater, folderId);
            }
        });
    }

    private void updateFolder(final long anotherFolderId) throws SQLException {
        updateMetaThread(anotherFolderId, new MetaThreadUpdater() {
            @Override
            public void apply(MetaThread metaThread, UpdateBuilder<MetaThread, Integer> updater)
                    throws SQLException {
                updater.updateColumnValue("local_last_message_id", findLastMessageId(anotherFolderId));
                updateLastDomains(updater, anotherFolderId);
                if (containsServerLastMessage(anotherFolderId, metaThread)) {
                    // The expression rewrites the stored value in place, so a server last message
                    // id of 123 becomes -123.
                    updater.updateColumnExpression("server_last_message_id", serverLastMessageExpression());
                }
            }
        });
    }

    private String serverLastMessageExpression() {
        return String.format("'-' || `%s`", "server_last_message_id");
    }

    private boolean containsServerLastMessage(long anotherFolderId, MetaThread metaThread) {
        // The list exists here because updateFolder is only called for keys of messageIdsByFolder.
        return messageIdsByFolder.get(anotherFolderId).contains(metaThread.getServerLastMessageId());
    }

    /**
     * Nothing is written when the account and folder have no meta thread; the first row is read
     * only so the action can inspect it, while the update applies to every row matching account
     * and folder.
     */
    private void updateMetaThread(long anotherFolderId, MetaThreadUpdater updateAction) throws SQLException {
        QueryBuilder<MetaThread, Integer> query = queryBuilderFor(MetaThread.class);
        whereAccountAndFolder(query, anotherFolderId);
        MetaThread metaThread = query.queryForFirst();

        if (metaThread != null) {
            // The listener receives the query before the update runs.
            databaseProvider.onTableChanged("meta_threads", MetaThread.class, query);
            UpdateBuilder<MetaThread, Integer> updater = updateBuilderFor(MetaThread.class);
            whereAccountAndFolder(updater, anotherFolderId);
            updateAction.apply(metaThread, updater);
            updater.update();
        }
    }

    /**
     * Fallback order: the message with the largest _id in the folder, else a thread
     * representation's message id, else an empty string, so the column never receives null.
     */
    private String findLastMessageId(long anotherFolderId) throws SQLException {
        String cacheId = findLastMessageInFolder(anotherFolderId);
        if (cacheId == null) {
            cacheId = findLastThreadMessageId(anotherFolderId);
        }
        return cacheId != null ? cacheId : "";
    }

    private String findLastMessageInFolder(long anotherFolderId) throws SQLException {
        MailMessage topMessage = buildMessageQuery(anotherFolderId).queryForFirst();
        return topMessage != null ? topMessage.getMailMessageId() : null;
    }

    private String findLastThreadMessageId(long anotherFolderId) throws SQLException {
        // No ordering is set, so the database decides which matching representation comes first.
        MailThreadRepresentation threadRepresentation = buildRepresentationQuery(anotherFolderId).queryForFirst();
        return threadRepresentation != null ? threadRepresentation.getMailMessageId() : null;
    }

    private void whereAccountAndFolder(StatementBuilder<MetaThread, Integer> builder, long anotherFolderId) throws SQLException {
        builder.where().eq("account", accountName).and().eq("folder_id", anotherFolderId);
    }

    private QueryBuilder<MailMessage, Integer> buildMessageQuery(long anotherFolderId) throws SQLException {
        QueryBuilder<MailMessage, Integer> messageQuery = queryBuilderFor(MailMessage.class);
        // Descending _id makes queryForFirst return the message with the largest _id and makes
        // iteration go from largest to smallest.
        messageQuery.orderBy("_id", false).where()
                .eq("account", accountName)
                .and().eq("mFolder", anotherFolderId);
        return messageQuery;
    }

    private QueryBuilder<MailThreadRepresentation, Integer> buildRepresentationQuery(long anotherFolderId) throws SQLException {
        QueryBuilder<MailThread, Integer> threadsQuery = databaseProvider.getDao(MailThread.class).queryBuilder();
        // Subquery of the ids of this account's threads, used to limit representations to the
        // account.
        threadsQuery.selectColumns("id").where().eq("account", accountName);
        QueryBuilder<MailThreadRepresentation, Integer> representationQuery = databaseProvider.getDao(MailThreadRepresentation.class).queryBuilder();
        representationQuery.where().eq("folder_id", anotherFolderId)
                .and().in("mail_thread", threadsQuery);
        return representationQuery;
    }

    private void updateLastDomains(UpdateBuilder<MetaThread, Integer> updater, long anotherFolderId) throws SQLException {
        List<String> domains = collectSenderNames(anotherFolderId);
        // An empty list leaves the stored last_domains as it was rather than clearing it.
        if (domains.size() > 0) {
            updater.updateColumnValue("last_domains", JsonUtils.toJsonString(domains));
        }
    }

    private List<String> collectSenderNames(long anotherFolderId) throws SQLException {
        CloseableIterator<MailMessage> messages = buildMessageQuery(anotherFolderId).iterator();
        List<String> uniqueDomains = new ArrayList<String>();
        // Only the ten messages with the largest _id are scanned, so repeated or empty sender
        // names give a shorter list; senders A, A, B give [A, B].
        for (int i = 0; messages.hasNext() && i < 10; i++) {
            MailMessage message = messages.next();
            String name = message.getParsedFrom().getName();
            if (!TextUtils.isEmpty(name) && !uniqueDomains.contains(name)) {
                uniqueDomains.add(name);
            }
        }
        // Releases the database cursor held by the iterator.
        messages.closeQuietly();
        return uniqueDomains;
    }

    private <T> QueryBuilder<T, Integer> queryBuilderFor(Class<T> cls) {
        return databaseProvider.getDao(cls).queryBuilder();
    }

    private <T> UpdateBuilder<T, Integer> updateBuilderFor(Class<T> cls) {
        return databaseProvider.getDao(cls).updateBuilder();
    }

    /**
     * Source of DAOs plus a hook called with the table name and query before a table is updated.
     */
    public interface DatabaseProvider {

        <V> void onTableChanged(String tableName, Class<V> cls, QueryBuilder<V, ?> query) throws SQLException;

        <T> Dao<T, Integer> getDao(Class<T> cls);
    }

    /**
     * Supplies an empty onTableChanged; subclasses still provide getDao.
     */
    public static abstract class NoOpDatabaseListener implements DatabaseProvider {
        @Override
        public <T> void onTableChanged(String tableName, Class<T> cls, QueryBuilder<T, ?> query) throws SQLException {
        }
    }

    /**
     * Adds column changes to an update builder already restricted to the folder's account and
     * folder id.
     */
    private interface MetaThreadUpdater {
        void apply(MetaThread metaThread, UpdateBuilder<MetaThread, Integer> updater) throws SQLException;
    }
}
