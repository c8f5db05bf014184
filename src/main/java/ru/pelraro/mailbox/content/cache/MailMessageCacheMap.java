/*
 * Caches mail messages keyed by their generated integer id. On top of the base indexed cache, it
 * keeps a sorted list of messages for each account and folder, and records the folder and thread
 * each message was filed under. putInternal files a message and records that baseline, and
 * removeInternal undoes both before delegating. updateInternal first moves a message whose folder
 * id changed since it was filed, then removes and re-puts it. getAll reads the current profile's
 * folder list and may cut it at the folder's last message id. The nested index holder keeps hash,
 * trie and date indexes so messages can be found by account, folder, thread, flags, text or day.
 */
package ru.pelraro.mailbox.content.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.database.OutboxMessageComparator;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.mailbox.content.impl.SimpleCacheImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.datastructures.NaturalOrderComparator;
import ru.pelraro.utils.datastructures.SortedList;

@LogConfig(logTag = "MailMessageCacheMap", logLevel = Level.V)
public class MailMessageCacheMap extends BaseIndexedCache<MailMessage, Integer> {

    private final static Log LOG = Log.getLog(MailMessageCacheMap.class);

    /**
     * Supplies the folder whose last message id getAll uses to decide where the folder's list is
     * cut off.
     */
    private final FoldersCache mFoldersCache;

    /**
     * Account name to folder id to messages, each list kept sorted; filled and emptied only by
     * putInternal, removeInternal, updateMail and clear.
     */
    private final Map<String, Map<Long, SortedList<MailMessage>>> mTree = new HashMap<String, Map<Long, SortedList<MailMessage>>>();
    /**
     * Baseline folder and thread per account and message id, compared with the live message to
     * spot a move; an entry lives from putInternal until removeInternal or clear.
     */
    private final Map<MessageKey, MessageChanges> mMessageChangesMap = new HashMap<MessageKey, MessageChanges>();

    public MailMessageCacheMap(MailboxContext context, ResourceObservable resourceObservable, FoldersCache foldersCache) {
        super(context, resourceObservable, new MailMessageIndexHolder());
        mFoldersCache = foldersCache;
    }

    /**
     * Creates the folder's list on first use. Outbox lists sort with the outbox comparator and
     * other lists use the list's default order; findLastIdIndex must search with the matching
     * comparator.
     */
    private SortedList<MailMessage> getMessagesInFolderOrAddEmpty(Map<Long, SortedList<MailMessage>> folders, long folderId) {
        SortedList<MailMessage> messagesInFolder = folders.get(folderId);
        if (messagesInFolder == null) {
            if(MailBoxFolder.isOutbox(folderId)) {
                messagesInFolder = new SortedList<MailMessage>(new OutboxMessageComparator());
            } else {
                messagesInFolder = new SortedList<MailMessage>();
            }
            folders.put(folderId, messagesInFolder);
        }
        return messagesInFolder;
    }

    /**
     * Files the message under its account and current folder, then records that folder and thread
     * as its baseline before the base cache stores it under the anchor.
     */
    @Override
    protected void putInternal(Integer anchor, MailMessage mailMessage) {
        Map<Long, SortedList<MailMessage>> folders = mTree.get(mailMessage.getAccountName());
        if (folders == null) {
            folders = new HashMap<Long, SortedList<MailMessage>>();
            mTree.put(mailMessage.getAccountName(), folders);
        }

        SortedList<MailMessage> messagesInFolder = getMessagesInFolderOrAddEmpty(folders, mailMessage.getFolderId());
        messagesInFolder.add(mailMessage);

        // A message with the same account and id replaces any earlier baseline, so the recorded
        // folder always matches the list it was just added to.
        mMessageChangesMap.put(new MessageKey(mailMessage.getAccountName(), mailMessage.getId()), new MessageChanges(
                new MessageInitialValue(mailMessage.getAccountName(), mailMessage.getFolderId(), mailMessage.getMailThreadId()), mailMessage
        ));

        super.putInternal(anchor, mailMessage);
    }

    @Override
    public MailMessage get(Integer id) {
        return super.get(id);
    }

    /**
     * Reads the message through the base cache before delegating, because once the base cache
     * drops it there is nothing left to find its account, folder and change entry by.
     */
    @Override
    protected void removeInternal(Integer id) {
        MailMessage mailMessage = super.get(id);
        if (mailMessage != null) {
            mMessageChangesMap.remove(new MessageKey(mailMessage.getAccountName(), mailMessage.getId()));
            Map<Long, SortedList<MailMessage>> folders = mTree.get(mailMessage.getAccountName());
            if (folders != null) {
                // Looks in the message's current folder id; if the message moved without
                // updateMail running first, it stays in its old folder's list.
                SortedList<MailMessage> messagesInFolder = folders.get(mailMessage.getFolderId());
                if (messagesInFolder != null) {
                    messagesInFolder.remove(mailMessage);
                }
            }
        }
        // Runs even when the id is unknown, so the base cache still handles the removal.
        super.removeInternal(id);
    }

    /**
     * Without a profile there is no login to build the content URI from, so no change is
     * announced.
     */
    @Override
    protected void notifyChanged() {
        if (getContext().getProfile() == null) {
            return;
        }
        notifyResourceChanged(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri getUri() {
                return MailMessage.getContentUri(getContext().getProfile().getLogin());
            }
        });
    }

    /**
     * Local structures are emptied before the base cache. Invalidation is sent only when a profile
     * exists to build the URI from, but the data is cleared either way.
     */
    @Override
    public void clear() {
        mTree.clear();
        mMessageChangesMap.clear();

        super.clear();
        if (getContext().getProfile() == null) {
            return;
        }
        notifyResourceInvalidated(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri getUri() {
                return MailMessage.getContentUri(getContext().getProfile().getLogin());
            }
        });
    }

    public List<MailMessage> getAll(long folderId) {
        return getAll(folderId, -1);
    }

    /**
     * Returns the current profile's messages in the folder, in sorted order. A limit of zero or
     * less means no limit. The result is cut off after the folder's last message id when that id
     * is found before the end of the list.
     */
    public List<MailMessage> getAll(long folderId, int limit) {
        // Each early return gives a fresh empty list when there is no profile, no tree for the
        // login, or no list for the folder.
        if (getContext().getProfile() == null) {
            return new ArrayList<MailMessage>();
        }

        Map<Long, SortedList<MailMessage>> folders = mTree.get(getContext().getProfile().getLogin());
        if (folders == null) {
            return new ArrayList<MailMessage>();
        }

        SortedList<MailMessage> messagesInFolder = folders.get(folderId);
        if (messagesInFolder == null) {
            return new ArrayList<MailMessage>();
        }

        int lastIndex = findLastIdIndex(messagesInFolder, mFoldersCache.getForCurrentAccount(folderId));
        LOG.v("getAll() lastIndex=" + lastIndex);
        // Example with 10 messages and lastIndex 3: a limit of -1 becomes 4 and a limit of 2 stays
        // 2. If lastIndex is 9 (the last element) or -1, the limit passed in is kept.
        if (lastIndex != -1 && lastIndex != messagesInFolder.size() - 1) {
            LOG.v("getAll() return subList, lastIndex=" + lastIndex + "count= " + messagesInFolder.size());
            if (limit > 0) {
                limit = Math.min(limit, lastIndex + 1);
            } else {
                limit = lastIndex + 1;
            }
        }
        LOG.v("getAll() return all limit=" + limit);

        // A real cut returns a read-only snapshot of the first limit messages. Otherwise the
        // caller gets a read-only view of the live sorted list, which later puts and removes will
        // change.
        if (limit > 0 && limit < messagesInFolder.size()) {
            return Collections.unmodifiableList(new ArrayList<MailMessage>(messagesInFolder.subList(0, limit)));
        } else {
            return Collections.unmodifiableList(messagesInFolder);
        }
    }

    /**
     * Looks the thread id up in the THREAD index. Only messages with a non-empty thread id are
     * indexed there, so unknown or empty ids yield an empty list.
     */
    public List<MailMessage> getAllInThread(String aThreadId) {
        List<MailMessage> inThread = getIndexHolder().getIndex(CacheIndexField.THREAD).get(aThreadId);
        if(inThread == null) {
            return Collections.emptyList();
        }
        return inThread;
    }
    /**
     * Finds the position of the folder's last message id in the sorted list, or where it would
     * sit. Returns -1 when the folder or its last id is null, or when that position is past the
     * end.
     */
    private int findLastIdIndex(SortedList<MailMessage> list, MailBoxFolder folder) {
        if (folder == null) {
            LOG.v("findLastIdIndex() folder == null");
            return -1;
        }
        String lastMessageId = folder.getLastMessageId();
        if (lastMessageId == null) {
            LOG.v("findLastIdIndex() lastMailMessageId == null");
            return -1;
        } else {
            // A bare message carrying only the id serves as the search probe. The metadata is set
            // before setId, so it shows the probe's values before the id is assigned.
            MailMessage temp = new MailMessage();
            temp.setMetaData("{from FINDLASTIDINDEX},server_id = " + temp.getId() + "; db_id = " + temp.getGeneratedId() + ";");
            LOG.v("findLastIdIndex() lastMessageId = " + lastMessageId);
            temp.setId(lastMessageId);
            // The comparator must order the list the same way it was sorted when created, or the
            // binary search result is meaningless.
            Comparator<MailMessage> comparator = null;
            if(MailBoxFolder.isOutbox(folder)) {
                comparator = new OutboxMessageComparator();
            } else {
                comparator = new NaturalOrderComparator<MailMessage>();
            }
            int lastIndex = Collections.binarySearch(list, temp, comparator);

            // binarySearch returns -(insertion point) - 1 for a missing key, so ~ recovers it. For
            // example, -3 becomes 2, meaning the id would sit before the element at index 2.
            if (lastIndex < 0) {
                // not found: turn the result into the insertion point
                lastIndex = ~lastIndex;
            }

            // An insertion point equal to the size means the id would come after every message,
            // which is reported as not found.
            return lastIndex < list.size() ? lastIndex : -1;
        }
    }

    /**
     * Order matters here. updateMail must read the change entry before removeInternal deletes it,
     * and the re-put then records the message's current folder and thread as the new baseline.
     */
    @Override
    protected void updateInternal(MailMessage resource) {
        super.updateInternal(resource);
        updateMail(resource.getAccountName(), resource.getId());
        removeInternal(resource.getGeneratedId());
        putInternal(resource.getGeneratedId(), resource);
    }

    @Override
    public String toString() {
        StringBuilder mailMessageCacheMap = new StringBuilder("MailMessageCacheMap{");
        mailMessageCacheMap.append("mTree=").append(Arrays.toString(mTree.entrySet().toArray()));
        mailMessageCacheMap.append('}');
        return mailMessageCacheMap.toString();
    }

    /**
     * The stored current value is the same object that was put. If its folder id was changed in
     * place, it still sits in the list of the folder recorded at put time, so it is taken out of
     * that list and added to the new one.
     */
    private void updateMail(String login, String mailId) {
        MessageChanges messageChanges = mMessageChangesMap.get(new MessageKey(login, mailId));
        if (messageChanges != null) {
            if (messageChanges.isMessageMoved()) {
                Map<Long, SortedList<MailMessage>> folders = mTree.get(messageChanges.getInitialValue().getAccount());
                if (folders != null) {
                    SortedList<MailMessage> messagesInFolder = folders.get(messageChanges.getInitialValue().getFolder());
                    if (messagesInFolder != null) {
                        // Removal runs on the list of the recorded folder, the only list the
                        // message was added to.
                        messagesInFolder.remove(messageChanges.getCurrentValue());
                    }
                    SortedList<MailMessage> messages = getMessagesInFolderOrAddEmpty(folders, messageChanges.getCurrentValue().getFolderId());
                    messages.add(messageChanges.getCurrentValue());
                    // Resets the baseline so a second update without a further move changes
                    // nothing.
                    messageChanges.updateInitValue();
                }
            }
        }
    }

    /**
     * Maintains every secondary index over messages, keyed by generated id. Text fields use trie
     * indexes, the date uses an equal-or-greater index, and all other fields use hash indexes.
     */
    public static class MailMessageIndexHolder extends BaseIndexHolder<Integer, MailMessage> {

        public MailMessageIndexHolder() {
            getIndexMap().put(CacheIndexField.ACCOUNT, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.SUBJECT, new PatriciaTrieIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.SNIPPET, new PatriciaTrieIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.FROM, new PatriciaTrieIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.TO, new PatriciaTrieIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.FOLDER, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.THREAD, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.IS_NEW, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.IS_MARKED, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.HAS_ATTACH, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.BODY, new HashMapIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.DATE, new EqualsAndGreaterIndex<MailMessage>());
            getIndexMap().put(CacheIndexField.TRANSACTION_CATEGORY, new HashMapIndex<MailMessage>());
        }

        /**
         * Builds an independent holder by copying each of the thirteen indexes that the public
         * constructor creates.
         */
        private MailMessageIndexHolder(MailMessageIndexHolder copyFrom) {
            getIndexMap().put(CacheIndexField.ACCOUNT, copyFrom.getIndex(CacheIndexField.ACCOUNT).copy());
            getIndexMap().put(CacheIndexField.SUBJECT, copyFrom.getIndex(CacheIndexField.SUBJECT).copy());
            getIndexMap().put(CacheIndexField.SNIPPET, copyFrom.getIndex(CacheIndexField.SNIPPET).copy());
            getIndexMap().put(CacheIndexField.FROM, copyFrom.getIndex(CacheIndexField.FROM).copy());
            getIndexMap().put(CacheIndexField.TO, copyFrom.getIndex(CacheIndexField.TO).copy());
            getIndexMap().put(CacheIndexField.FOLDER, copyFrom.getIndex(CacheIndexField.FOLDER).copy());
            getIndexMap().put(CacheIndexField.THREAD, copyFrom.getIndex(CacheIndexField.THREAD).copy());
            getIndexMap().put(CacheIndexField.IS_NEW, copyFrom.getIndex(CacheIndexField.IS_NEW).copy());
            getIndexMap().put(CacheIndexField.IS_MARKED, copyFrom.getIndex(CacheIndexField.IS_MARKED).copy());
            getIndexMap().put(CacheIndexField.HAS_ATTACH, copyFrom.getIndex(CacheIndexField.HAS_ATTACH).copy());
            getIndexMap().put(CacheIndexField.BODY, copyFrom.getIndex(CacheIndexField.BODY).copy());
            getIndexMap().put(CacheIndexField.DATE, copyFrom.getIndex(CacheIndexField.DATE).copy());
            getIndexMap().put(CacheIndexField.TRANSACTION_CATEGORY, copyFrom.getIndex(CacheIndexField.TRANSACTION_CATEGORY).copy());
        }

        /**
         * Messages without an id are not indexed at all, so index lookups never return them.
         */
        @Override
        public void put(MailMessage entity) {
            if (entity.getId() != null) {
                addToBaseIndex(entity);
                addToTextSearchIndex(entity);
            }
        }

        /**
         * Removes every holder's id from all indexes first, then indexes each item again. This way
         * old field values are dropped even when the message object now carries different ones.
         */
        @Override
        public void update(Collection<CacheObjectHolder<Integer, MailMessage>> holders) {
            List<Integer> ids = new ArrayList<Integer>();
            List<MailMessage> items = new ArrayList<MailMessage>();
            for (CacheObjectHolder<Integer, MailMessage> holder : holders) {
                ids.add(holder.getId());
                items.add(holder.getItem());
            }

            removeById(ids);

            for (MailMessage mailMessage : items) {
                put(mailMessage);
            }
        }

        private void addToTextSearchIndex(MailMessage entity) {
            addIndexedField(CacheIndexField.SUBJECT, entity.getSubject(), entity);
            addIndexedField(CacheIndexField.SNIPPET, entity.getSnippet(), entity);
            addIndexedField(CacheIndexField.FROM, entity.getFrom(), entity);
            addIndexedField(CacheIndexField.TO, entity.getTo(), entity);
        }

        private void addToBaseIndex(MailMessage entity) {
            addIndexedField(CacheIndexField.ACCOUNT, entity.getAccountName(), entity);
            addIndexedField(CacheIndexField.FOLDER, entity.getFolderId(), entity);
            addIndexedField(CacheIndexField.IS_NEW, entity.isUnread(), entity);
            addIndexedField(CacheIndexField.IS_MARKED, entity.isFlagged(), entity);
            addIndexedField(CacheIndexField.HAS_ATTACH, entity.hasAttach(), entity);
            // BODY holds only messages with non-empty search text, and THREAD only messages with a
            // non-empty thread id. removeFromIndex applies the same checks.
            if(entity.getMailboxSearch() != null && !TextUtils.isEmpty(entity.getMailboxSearch().getSearchText())) {
                addIndexedField(CacheIndexField.BODY, entity.getMailboxSearch().getSearchText(), entity);
            }
            if(!TextUtils.isEmpty(entity.getMailThreadId())) {
                addIndexedField(CacheIndexField.THREAD, entity.getMailThreadId(), entity);
            }
            Date retainedDate = entity.getDate();
            if(retainedDate != null) {
                // Drops the time of day so DATE groups messages by calendar day. A message sent at
                // 14:35 is keyed at 00:00 of the same day in the default time zone.
                Date date = new Date(retainedDate.getYear(), retainedDate.getMonth(), retainedDate.getDate());
                addIndexedField(CacheIndexField.DATE, date, entity);
            }
            MailItemTransactionCategory transactionCategory = entity.getTransactionCategory();
            if (transactionCategory != null) {
                addIndexedField(CacheIndexField.TRANSACTION_CATEGORY, transactionCategory, entity);
            }
        }

        @Override
        public void remove(MailMessage entity) {
            removeFromIndex(entity);
        }

        /**
         * Removes by value, so each field must still hold the value it was indexed with;
         * removeById does not depend on that. Text fields are removed without the emptiness checks
         * used for BODY and THREAD.
         */
        private void removeFromIndex(MailMessage entity) {
            removeFromIndexField(CacheIndexField.ACCOUNT, entity.getAccountName(), entity);
            removeFromIndexField(CacheIndexField.SUBJECT, entity.getSubject(), entity);
            removeFromIndexField(CacheIndexField.SNIPPET, entity.getSnippet(), entity);
            removeFromIndexField(CacheIndexField.FROM, entity.getFrom(), entity);
            removeFromIndexField(CacheIndexField.TO, entity.getTo(), entity);
            removeFromIndexField(CacheIndexField.FOLDER, entity.getFolderId(), entity);
            removeFromIndexField(CacheIndexField.IS_NEW, entity.isUnread(), entity);
            removeFromIndexField(CacheIndexField.IS_MARKED, entity.isFlagged(), entity);
            removeFromIndexField(CacheIndexField.HAS_ATTACH, entity.hasAttach(), entity);
            if(entity.getMailboxSearch() != null && !TextUtils.isEmpty(entity.getMailboxSearch().getSearchText())) {
                removeFromIndexField(CacheIndexField.BODY, entity.getMailboxSearch().getSearchText(), entity);
            }
            if(!TextUtils.isEmpty(entity.getMailThreadId())) {
                removeFromIndexField(CacheIndexField.THREAD, entity.getMailThreadId(), entity);
            }
            Date date = entity.getDate();
            if(date != null) {
                // The same day-truncated key addToBaseIndex stores.
                removeFromIndexField(CacheIndexField.DATE, new Date(date.getYear(), date.getMonth(), date.getDate()), entity);
            }
            MailItemTransactionCategory category = entity.getTransactionCategory();
            if (category != null) {
                removeFromIndexField(CacheIndexField.TRANSACTION_CATEGORY, entity.getTransactionCategory(), entity);
            }
        }

        /**
         * Removes the ids from the nine base-field indexes, whatever values they were indexed
         * under.
         */
        private void removeByIdFromBaseIndex(Collection<Integer> ids) {
            removeFromIndexFieldById(CacheIndexField.THREAD, ids);
            removeFromIndexFieldById(CacheIndexField.ACCOUNT, ids);
            removeFromIndexFieldById(CacheIndexField.IS_MARKED, ids);
            removeFromIndexFieldById(CacheIndexField.IS_NEW, ids);
            removeFromIndexFieldById(CacheIndexField.HAS_ATTACH, ids);
            removeFromIndexFieldById(CacheIndexField.BODY, ids);
            removeFromIndexFieldById(CacheIndexField.FOLDER, ids);
            removeFromIndexFieldById(CacheIndexField.DATE, ids);
            removeFromIndexFieldById(CacheIndexField.TRANSACTION_CATEGORY, ids);
        }

        private void removeByIdFromTextIndex(Collection<Integer> ids) {
            removeFromIndexFieldById(CacheIndexField.SUBJECT, ids);
            removeFromIndexFieldById(CacheIndexField.SNIPPET, ids);
            removeFromIndexFieldById(CacheIndexField.FROM, ids);
            removeFromIndexFieldById(CacheIndexField.TO, ids);
        }

        /**
         * Covers all thirteen indexes: nine base fields and four text fields.
         */
        @Override
        public void removeById(Collection<Integer> ids) {
            removeByIdFromBaseIndex(ids);
            removeByIdFromTextIndex(ids);
        }

        @Override
        public IndexHolder<Integer, MailMessage> copy() {
            return new MailMessageIndexHolder(this);
        }

        /**
         * The generated id is the integer key the cache and every index use for a message.
         */
        @Override
        public Integer evaluate(MailMessage entity) {
            return entity.getGeneratedId();
        }
    }

    /**
     * Key for the change map; equality and hash use both account and message id. The account may
     * not be null; the message id may be null.
     */
    private static class MessageKey {
        private final String mAccount;
        private final String mMessageId;

        private MessageKey(String account, String messageId) {
            mAccount = account;
            mMessageId = messageId;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MessageKey that = (MessageKey) o;

            if (!mAccount.equals(that.mAccount)) {
                return false;
            }
            if (!TextUtils.equals(mMessageId, that.mMessageId)) {
                return false;
            }

            return true;
        }

        /**
         * A null message id hashes as 0. Two keys for the same account with null ids are equal
         * under TextUtils.equals and hash alike.
         */
        @Override
        public int hashCode() {
            int result = mMessageId != null ? mMessageId.hashCode() : 0;
            result = 31 * result + mAccount.hashCode();
            return result;
        }
    }

    /**
     * Holds the account, folder and thread a message had when it was last filed in the tree. Only
     * folder and thread are moved forward, by updateInitValue.
     */
    private static class MessageInitialValue {
        long folder;
        final String account;
        String threadId;

        private MessageInitialValue(String account, long folder, String threadId) {
            this.folder = folder;
            this.account = account;
            this.threadId = threadId;
        }

        public long getFolder() {
            return folder;
        }

        public String getAccount() {
            return account;
        }

        public void setFolder(long folder) {
            this.folder = folder;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }
    }

    /**
     * Pairs the recorded baseline with the live message object, so a change made in place to that
     * object shows up on the next comparison.
     */
    private static class MessageChanges {
        private final MessageInitialValue initialValue;
        private final MailMessage currentValue;

        private MessageChanges(MessageInitialValue initialValue, MailMessage currentValue) {
            this.initialValue = initialValue;
            this.currentValue = currentValue;
        }

        /**
         * Only a change of folder id counts as a move; a thread change alone does not trigger
         * refiling.
         */
        public boolean isMessageMoved() {
            return initialValue.getFolder() != currentValue.getFolderId();
        }

        public MailMessage getCurrentValue() {
            return currentValue;
        }

        public MessageInitialValue getInitialValue() {
            return initialValue;
        }

        public void updateInitValue() {
            initialValue.setFolder(currentValue.getFolderId());
            initialValue.setThreadId(currentValue.getMailThreadId());
        }
    }
}
