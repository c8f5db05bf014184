/*
 * Specialises the observable merge for messages ordered by scheduled send date: rows sort by
 * send_date ascending with unscheduled rows (send_date 0) last, then by _id descending. Range
 * queries and top and bottom removals are built from this ordering with raw SQL bounds on
 * send_date and _id, and the message looked up at merge start is the first row in this order.
 * In-memory comparisons use OutboxMessageComparator.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ObservableScheduleMessagesMergerDelegate")
class ObservableScheduleMessagesMergerDelegate extends ObservableMessagesMergerDelegate {

    private final static Log LOG = Log.getLog(ObservableScheduleMessagesMergerDelegate.class);

    private final Comparator<MailMessage> comparator = new OutboxMessageComparator();

    @Override
    protected PreparedQuery prepareCorrespondingRangeQuery(QueryBuilder builder, Identifier oldItem, Identifier newItem, List contentInList) throws SQLException {
        // Casts assume only MailMessage items reach this delegate.
        return buildRangeQuery(builder, (MailMessage) oldItem, (MailMessage) newItem, contentInList);
    }

    @Override
    public int removeBottom(Identifier borderElement) {
        return removeBottomElements((MailMessage) borderElement);
    }

    @Override
    public int removeTop(Identifier borderElement) {
        return removeTopElements((MailMessage) borderElement);
    }

    @SuppressWarnings("unchecked")
    public ObservableScheduleMessagesMergerDelegate(Dao<MailMessage, Integer> dao,
                                                    Dao<MailMessageContent, Integer> contentDao,
                                                    Dao<MailThreadRepresentation, Integer> representationDao,
                                                    Dao<MailThread, Integer> threadDao, String account, Long folderId) {
        super(dao, contentDao, representationDao, threadDao, account, folderId);
    }

    @Override
    protected PreparedQuery<MailMessage> buildRangeQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage lastExistsItem, MailMessage newExistItem, List<MailMessage> contentInList) throws SQLException {
        // Both bounds are closed, so the two border items are included along with every row that
        // sorts between them.
        Where<MailMessage, Integer> where = builder.orderByRaw(getSendDateOrdering()).orderBy("_id", false).where()
                .raw(getBaseWhere().getStatement()).and()
                .eq("account", getAccount());
        applyLowerBound(where, lastExistsItem, true);
        applyUpperBound(where, newExistItem, true);
        return where.prepare();
    }

    @Override
    public int removeTopElements(MailMessage messageToBeRemoved) {
        int result = 0;
        try {
            LOG.d("removeTop element: " + messageToBeRemoved);
            if (messageToBeRemoved == null) {
                result = removeAllMessages();
            } else {
                Where<MailMessage, Integer> where = getDao().queryBuilder().orderByRaw(getSendDateOrdering()).orderBy("_id", false).where()
                        .raw(getBaseWhere().getStatement()).and()
                        .raw(firstRemovalCondition()).and()
                        .raw(secondRemovalCondition()).and()
                        .raw(thirdRemovalCondition()).and()
                        .eq("account", getAccount());
                applyUpperBound(where, messageToBeRemoved, false);
                List<MailMessage> topMessages = where.query();
                result = removeMessages(topMessages);
            }
        } catch (SQLException e) {
            // The failure is logged and the method returns 0 instead of throwing.
            LOG.e("Unable to remove top", e);
        }
        return result;
    }

    @Override
    public int removeBottomElements(MailMessage messageToBeRemoved) {
        int result = 0;
        try {
            LOG.d("removeBottom element: " + messageToBeRemoved);
            if (messageToBeRemoved == null) {
                result = removeAllMessages();
            } else {
                Where<MailMessage, Integer> where = getDao().queryBuilder().orderByRaw(getSendDateOrdering()).orderBy("_id", false).where()
                        .raw(getBaseWhere().getStatement()).and()
                        .raw(firstRemovalCondition()).and()
                        .raw(secondRemovalCondition()).and()
                        .raw(thirdRemovalCondition()).and()
                        .eq("account", getAccount());
                applyLowerBound(where, messageToBeRemoved, false);
                List<MailMessage> topMessages = where.query();
                final List<MailMessage> toRemove = new ArrayList<MailMessage>();
                for (MailMessage message : topMessages) {
                    if (!shouldKeep(message)) {
                        toRemove.add(message);
                    }
                }
                result = removeMessages(toRemove);
            }
        } catch (SQLException e) {
            LOG.e("Unable to remove bottom", e);
        }
        return result;
    }

    @Override
    protected MailMessage findNewestMessage() {
        MailMessage messageMayBeNull = null;
        try {
            messageMayBeNull = (MailMessage) getDao().queryBuilder()
                    .orderByRaw(getSendDateOrdering())
                    .orderBy("_id", false).where()
                    .eq("account", getAccount()).queryForFirst();
        } catch (SQLException ignore) {
        }
        return messageMayBeNull;
    }

    // messages without a send date (send_date = 0) are ordered after the scheduled ones
    private String getSendDateOrdering() {
        // Send dates 300, 0 and 100 sort as 100, 300, 0.
        return String.format("CASE WHEN `%1$s` = 0 THEN 1 ELSE 0 END, `%1$s`", "send_date");
    }

    /**
     * Keeps rows that sort after the item: with send_date 100 and id '50', closed, this matches
     * rows dated 100 with _id <= '50', plus unscheduled rows and rows dated after 100.
     */
    private void applyLowerBound(Where<MailMessage, Integer> where, MailMessage lastExistsItem, boolean closed) {
        String idExpression = buildIdComparison(lastExistsItem.getId(), false, closed);
        if (lastExistsItem.getSendDate() > 0) {
            where.and().raw(String.format("(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` = 0 OR `%1$s` > '%2$d') END)",
                    "send_date", lastExistsItem.getSendDate(), idExpression));
        } else {
            where.and().raw(String.format("(`%s` = 0 AND %s)", "send_date", idExpression));
        }
    }

    /**
     * Keeps rows that sort before the item: with send_date 100 and id '50', closed, this matches
     * rows dated 100 with _id >= '50' and scheduled rows dated before 100.
     */
    private void applyUpperBound(Where<MailMessage, Integer> where, MailMessage newExistItem, boolean closed) {
        String idExpression = buildIdComparison(newExistItem.getId(), true, closed);
        if (newExistItem.getSendDate() > 0) {
            where.and().raw(String.format("(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` != 0 AND `%1$s` < '%2$d') END)",
                    "send_date", newExistItem.getSendDate(), idExpression));
        } else {
            where.and().raw(String.format("(`%s` > 0 OR %s)", "send_date", idExpression));
        }
    }

    private String buildIdComparison(String messageId, boolean greater, boolean closed) {
        // quotes are doubled so the id stays a single SQL literal
        String escapedId = messageId == null ? null : messageId.replace("'", "''");
        // Id "42" with greater and closed gives `_id` >= '42'; the id is compared as a text
        // literal.
        return String.format("`%s` %s%s '%s'", "_id", greater ? ">" : "<", closed ? "=" : "", escapedId);
    }

    @Override
    public Comparator<MailMessage> getComparator() {
        return comparator;
    }
}
