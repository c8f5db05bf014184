/*
 * Supplies the DbMergerDelegate callbacks for search results. getCorrespondingRange gives an empty
 * list, and every other check goes straight to the table by mail id and account through find.
 * Found mails missing from the table are created, while the removal and change callbacks do
 * nothing. Lookup and insert failures are logged and skipped, so one bad row does not stop the
 * merge.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.DbMergerDelegate;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Merger for search results: a found mail that is not stored yet is stored, so it can be opened;
 * stored mails are left as they are and nothing is removed, since a search covers no folder range.
 */
@LogConfig(logTag = "SearchMailsDelegate", logLevel = Level.D)
class SearchMailsDelegate extends DbMergerDelegate<MailMessage, Integer> {

    private static final Log LOG = Log.getLog(SearchMailsDelegate.class);

    SearchMailsDelegate(Dao<MailMessage, Integer> dao) {
        super(dao);
    }

    @Override
    public List<MailMessage> getCorrespondingRange(MailMessage first, MailMessage last, List<MailMessage> range) {
        // Returns a fresh empty list on each call, so no stored range is compared with the found
        // mails.
        return new ArrayList<>();
    }

    @Override
    protected PreparedQuery<MailMessage> prepareCorrespondingRangeQuery(QueryBuilder<MailMessage, Integer> queryBuilder,
            MailMessage firstElement, MailMessage lastElement, List<MailMessage> elements) throws SQLException {
        // Selects all mails of the first element's account, using the literal column name
        // "account".
        return queryBuilder.where().eq("account", firstElement.getAccountName()).prepare();
    }

    @Override
    public boolean hasElement(MailMessage element) {
        return find(element) != null;
    }

    @Override
    public void onElementAdded(MailMessage element, int globalIndex) {
        // Creates the mail only when no row with this id and account exists, so a mail found again
        // is not duplicated; mAdded counts only successful inserts.
        if (find(element) == null) {
            try {
                getDao().create(element);
                mAdded++;
            } catch (SQLException e) {
                LOG.e("Unable to store found mail " + element.getId(), e);
            }
        }
    }

    @Override
    public void onElementChanged(MailMessage fromServer, MailMessage stored, int globalIndex) {
    }

    @Override
    public int removeTop(MailMessage firstInNewData) {
        // Nothing is trimmed at either end, so 0 rows are removed.
        return 0;
    }

    @Override
    public int removeBottom(MailMessage lastInNewData) {
        return 0;
    }

    @Override
    public void onElementsDeleted(List<MailMessage> deleted, int removedGlobalIndex) {
    }

    @Override
    public void mapFrom(MailMessage from, MailMessage to) {
    }

    private MailMessage find(MailMessage element) {
        try {
            // A row counts as the same mail only when both its id and its account match.
            return getDao().queryBuilder().where().eq("_id", element.getId())
                    .and().eq("account", element.getAccountName()).queryForFirst();
        } catch (SQLException e) {
            LOG.e("Unable to look up mail " + element.getId(), e);
            // After a failed lookup, null makes hasElement report false and makes onElementAdded
            // try to create the mail.
            return null;
        }
    }
}
