/*
 * Extends the message merge so that every insertion, change and removal it performs is also
 * recorded as an event. At merge start it takes the newest known id for the account, the larger of
 * the newest message's id and the newest thread representation's last message id; each added
 * message is then tagged ABOVE_ALL, BELOW_NEWEST or UNKNOWN against it, and the id is cleared when
 * the merge completes. getChanges exposes the recorded events as a read-only list; each event
 * calls the matching listener method as soon as a listener is passed to addListener.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ObservableMessagesMergerDelegate")
class ObservableMessagesMergerDelegate extends MessagesMergerDelegate {

    private final static Log LOG = Log.getLog(ObservableMessagesMergerDelegate.class);
    /**
     * Events in the order they were recorded; appended only while holding this object's lock.
     */
    private final List<Observable<MailMessage>> pendingEvents = new LinkedList<Observable<MailMessage>>();
    private final Dao<MailMessage, Integer> messageDao;
    private final Dao<MailThreadRepresentation, Integer> representationDao;
    private final Dao<MailThread, Integer> threadDao;
    /**
     * Set only between onMergeStarted and onMergeCompleted; null when nothing was found or the
     * lookups failed.
     */
    private String lastMessageId;

    /**
     * The cast assumes the merge handles only MailMessage elements; any other element throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onElementAdded(Identifier element, int position) {
        onMessageAdded((MailMessage) element, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onElementChanged(Identifier oldObject, Identifier newObject, int position) {
        onMessageChanged((MailMessage) oldObject, (MailMessage) newObject, position);
    }

    public ObservableMessagesMergerDelegate(Dao<MailMessage, Integer> messageDao,
                                    Dao<MailMessageContent, Integer> contentDao,
                                    Dao<MailThreadRepresentation, Integer> representationDao,
                                    Dao<MailThread, Integer> threadDao,
                                    String account, Long folderId) {
        super(messageDao, contentDao, representationDao, threadDao, account, folderId);
        this.messageDao = messageDao;
        this.representationDao = representationDao;
        this.threadDao = threadDao;
    }

    @Override
    public void onMergeStarted(List newMessages) {
        super.onMergeStarted(newMessages);
        lastMessageId = findTopMessageId();
    }

    @Override
    public void onMessageAdded(MailMessage message, int position) {
        super.onMessageAdded(message, position);
        InsertPosition insertPosition;
        // Without a reference id the position cannot be judged, so UNKNOWN is recorded.
        if (lastMessageId != null) {
            if (isAboveAll(message)) {
                insertPosition = InsertPosition.ABOVE_ALL;
            } else {
                insertPosition = InsertPosition.BELOW_NEWEST;
            }
        } else {
            insertPosition = InsertPosition.UNKNOWN;
        }
        addInsertion(message, insertPosition);
    }

    @Override
    public void onMessageChanged(MailMessage oldMessage, MailMessage newMessage, int position) {
        // The event is recorded before the superclass applies the change.
        addChange(newMessage, oldMessage);
        super.onMessageChanged(oldMessage, newMessage, position);
    }

    @Override
    protected int removeMessages(List<MailMessage> messagesToBeRemove) throws SQLException {
        // Deletions are recorded before the superclass removes the messages, so they are recorded
        // even if that removal throws.
        for (MailMessage message : messagesToBeRemove) {
            addDeletion(message);
        }
        return super.removeMessages(messagesToBeRemove);
    }

    @Override
    public void onMergeCompleted() {
        super.onMergeCompleted();
        // Cleared so the next merge looks up a fresh reference id.
        lastMessageId = null;
    }

    /**
     * True only when the added id is strictly greater than lastMessageId by String.compareTo: with
     * lastMessageId "105", "107" gives true and "105" gives false.
     */
    private boolean isAboveAll(MailMessage addedMessage) {
        return max(addedMessage.getId(), lastMessageId).equals(addedMessage.getId())
                && (lastMessageId == null || !lastMessageId.equals(addedMessage.getId()));
    }

    private String findTopMessageId() {
        final MailMessage newestMessage = findNewestMessage();
        final MailThreadRepresentation newestRepresentation = findNewestRepresentation();
        final String topMessageId = newestMessage != null ? newestMessage.getMailMessageId() : null;
        final String topRepresentationId = newestRepresentation != null ? newestRepresentation.getLastMessageId() : null;
        // Either id may be null; max returns the other one, or null when both are missing.
        return max(topRepresentationId, topMessageId);
    }

    /**
     * Largest _id for the account; SQL errors are swallowed, so a failure looks the same as an
     * empty table.
     */
    protected MailMessage findNewestMessage() {
        MailMessage messageMayBeNull = null;
        try {
            messageMayBeNull = messageDao.queryBuilder().orderBy("_id", false).where().eq("account", getAccount()).queryForFirst();
        } catch (SQLException ignore) {
        }
        return messageMayBeNull;
    }

    private MailThreadRepresentation findNewestRepresentation() {
        MailThreadRepresentation newestRepresentation = null;
        try {

            // Correlated subquery matching the representation's mail_thread column to a thread id
            // of this account; EXISTS keeps only those representations, and the descending order
            // on last puts the newest first.
            QueryBuilder<MailThread, Integer> threadSubquery = threadDao.queryBuilder();
            threadSubquery.where()
                    .eq("account", getAccount())
                    .and().raw(String.format("%s = %s.%s",
                            "id",
                            "mail_thread_representation",
                            "mail_thread"));

            newestRepresentation = representationDao.queryBuilder()
                    .orderBy("last", false).where()
                    .exists(threadSubquery).queryForFirst();

        } catch (SQLException ignore) {
        }
        return newestRepresentation;
    }

    /**
     * An unmodifiable view over the live list, so it also shows events recorded after the call.
     */
    public List<Observable<MailMessage>> getChanges() {
        return Collections.unmodifiableList(pendingEvents);
    }

    public void addInsertion(MailMessage item, InsertPosition position) {
        LOG.v("Inserting. Position:" + position + ", item:" + item);
        synchronized (this) {
            pendingEvents.add(new InsertEvent(item, position));
        }
    }

    public void addDeletion(MailMessage item) {
        LOG.v("Deleting. Item:" + item);
        synchronized (this) {
            pendingEvents.add(new DeleteEvent(item));
        }
    }

    public void addChange(MailMessage oldItem, MailMessage newItem) {
        LOG.v("Changing. Old item:" + oldItem + ", new item:" + newItem);
        synchronized (this) {
            pendingEvents.add(new ChangeEvent(oldItem, newItem));
        }
    }

    // null-tolerant maximum: a null argument loses to a non-null one
    public static <T extends Comparable<T>> T max(T lhs, T rhs) {
        T max = null;
        if (lhs == null && rhs == null) {
            max = null;
        } else if (lhs == null) {
            max = rhs;
        } else if (rhs == null) {
            max = lhs;
        } else {
            // Ties return rhs: max("7", "7") yields the second argument.
            if (lhs.compareTo(rhs) > 0) {
                max = lhs;
            } else {
                max = rhs;
            }
        }
        return max;
    }

    /**
     * addListener delivers the insertion straight away rather than registering the listener.
     */
    private static class InsertEvent implements Observable<MailMessage> {
        private final MailMessage message;
        private final InsertPosition position;

        private InsertEvent(MailMessage message, InsertPosition position) {
            this.message = message;
            this.position = position;
        }

        @Override
        public void addListener(Listener<MailMessage> listener) {
            listener.onElementInserted(message, position);
        }

        @Override
        public String toString() {
            return "InsertEvent{" +
                    "mItemId=" + message.getId() +
                    ", mPosition=" + position +
                    '}';
        }
    }

    /**
     * addListener reports the removal straight away.
     */
    private static class DeleteEvent implements Observable<MailMessage> {
        private final MailMessage message;

        private DeleteEvent(MailMessage message) {
            this.message = message;
        }

        @Override
        public void addListener(Listener<MailMessage> listener) {
            listener.onElementRemoved(message);
        }

        @Override
        public String toString() {
            return "DeleteEvent{" +
                    "mItemId=" + message.getId() +
                    '}';
        }
    }

    /**
     * addListener reports the old and new message straight away.
     */
    private static class ChangeEvent implements Observable<MailMessage> {
        private final MailMessage oldMessage;
        private final MailMessage newMessage;

        private ChangeEvent(MailMessage oldMessage, MailMessage newMessage) {
            this.oldMessage = oldMessage;
            this.newMessage = newMessage;
        }

        @Override
        public void addListener(Listener<MailMessage> listener) {
            listener.onElementChanged(oldMessage, newMessage);
        }

        @Override
        public String toString() {
            return "ChangeEvent{" +
                    "mItemId=" + oldMessage.getId() +
                    '}';
        }
    }
}
