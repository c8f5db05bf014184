/*
 * Merges a chunk of Filter records into the local database for one account by giving
 * MergeChunkToDb a merger delegate built on DbMergerDelegate. The delegate limits every range
 * query and every deletion to the account from the chunk parameters, ordered by the _id column
 * ascending. An added filter is written with createOrUpdate and then its conditions are saved. The
 * inherited counters mAdded and mRemoved grow as rows are written or deleted. Removing at either
 * end of the chunk deletes all of the account's filters when the boundary filter is null.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.DbMergerDelegate;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeFilters", logLevel = Level.I)
public class MergeFilters extends MergeChunkToDb<MergeChunkToDb.ChunkParams<Filter>,
        Filter, Integer> {

    private static final Log log = Log.getLog(MergeFilters.class);

    public MergeFilters(Context ctx, ChunkParams<Filter> params) {
        super(ctx, Filter.class, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<Filter> createMergerDelegate(
            Dao<Filter, Integer> dao) {
        // The anonymous delegate turns the untyped Identifier callbacks of the merger into
        // Filter-typed helpers by casting, so every element it receives must be a Filter.
        return new DbMergerDelegate(dao) {
            @Override
            public boolean hasElement(Identifier keyElement) {
                // isPresent answers true for any filter, so hasElement reports each key element as
                // present.
                return isPresent((Filter) keyElement);
            }

            public boolean isPresent(Filter keyElement) {
                return true;
            }

            @Override
            public int removeBottom(Identifier lower) {
                // The bottom boundary goes to removeAfter, which deletes rows whose _id is greater
                // than the boundary's id.
                return removeAfter((Filter) lower);
            }

            @Override
            public int removeTop(Identifier top) {
                // The top boundary goes to removeBefore, which deletes rows whose _id is below the
                // boundary's id.
                return removeBefore((Filter) top);
            }

            // The top, bottom and items arguments are not used: the query selects all filters of
            // the account, ordered by _id ascending, and qb is changed in place before it is
            // prepared.
            protected PreparedQuery<Filter> buildRangeQuery(QueryBuilder<Filter, Integer> qb,
                    Filter top, Filter bottom, List<Filter> items) throws SQLException {
                qb.orderBy("_id", true);
                qb.where().eq("account", MergeFilters.this.getParams().getAccount());
                return qb.prepare();
            }

            @Override
            protected PreparedQuery prepareCorrespondingRangeQuery(
                    QueryBuilder qb, Identifier lower, Identifier upper, List items)
                    throws SQLException {
                return buildRangeQuery(qb, (Filter) lower, (Filter) upper, items);
            }

            @Override
            public void onElementChanged(Identifier keyElement, Identifier change, int index) {
                onFilterChanged((Filter) keyElement, (Filter) change, index);
            }

            public void onFilterChanged(Filter keyElement, Filter change, int index) {
                // Order matters here: keyElement takes change's generated id first, so the base
                // handler already sees that id when it runs.
                keyElement.setGeneratedId(change.getGeneratedId());
                super.onElementChanged(keyElement, change, index);
            }

            @Override
            public void mapFrom(Object result, Object out) {
                copyFields((Filter) result, (Filter) out);
            }

            // Copies each mapped field from result into out, and markRead takes its value from
            // isRead. A field added to Filter is not carried across unless it is added here too.
            public void copyFields(Filter result, Filter out) {
                out.setAccountName(result.getAccountName());
                out.setId(result.getId());
                out.setDestFolder(result.getDestFolder());
                out.setMarkRead(result.isRead());
                out.setEnabled(result.isEnabled());
                out.setDestFolderName(result.getDestFolderName());
                out.setConditions(result.getConditions());
                out.setOrderIndex(result.getOrderIndex());
            }

            @Override
            public void onElementAdded(Identifier element, int index) {
                onFilterAdded((Filter) element, index);
            }

            public void onFilterAdded(Filter element, int index) {
                try {
                    // The filter row is written before its conditions, and mAdded counts a filter
                    // only after both writes succeed. Any SQLException is rethrown as
                    // IllegalStateException rather than only printed, as the removal methods do.
                    getDao().createOrUpdate(element);
                    saveConditions(element);
                    mAdded++;
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't update element", e);
                }
            }

            public int removeBefore(Filter lower) {
                int removed = 0;
                try {
                    // A null boundary leaves nothing to keep, so every filter of the account is
                    // deleted.
                    if (lower == null) {
                        removed = removeAll();
                    } else {
                        // The le and ne conditions together keep only rows with _id strictly below
                        // lower's id. For example, with lower id 5, rows 1 to 4 are deleted and
                        // row 5 stays.
                        List<Filter> removeQuery = getDao().queryBuilder()
                                .orderBy("_id", true)
                                .where()
                                .eq("account", MergeFilters.this.getParams().getAccount())
                                .and()
                                .le("_id", lower.getId())
                                .and()
                                .ne("_id", lower.getId())
                                .query();
                        removed = getDao().delete(removeQuery);
                    }
                } catch (SQLException e) {
                    // An SQLException is only printed, so removed stays 0 and that 0 is still
                    // added to mRemoved and returned.
                    e.printStackTrace();
                }
                log.d(removed + " items removed before chunk");
                mRemoved += removed;
                return removed;
            }

            private int removeAll() {
                int removed = 0;
                try {
                    // queryForEq loads every filter of the account, and that whole list is then
                    // deleted. The number of rows removed is returned.
                    removed = getDao().delete(getDao().queryForEq("account", (MergeFilters.this.getParams()).
                            getAccount()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return removed;
            }

            public int removeAfter(Filter upper) {
                int removed = 0;
                try {
                    if (upper == null) {
                        removed = removeAll();
                    } else {
                        // Selects rows with _id strictly above upper's id. With upper id 5, rows 6
                        // and above are deleted and row 5 stays.
                        List<Filter> removeQuery = getDao().queryBuilder()
                                .orderBy("_id", true)
                                .where()
                                .eq("account", MergeFilters.this.getParams().getAccount())
                                .and()
                                .gt("_id", upper.getId())
                                .and()
                                .ne("_id", upper.getId())
                                .query();
                        removed = getDao().delete(removeQuery);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                log.d(removed + " items removed after chunk");
                mRemoved += removed;
                return removed;
            }

        };
    }

    /**
     * Writes each condition returned by getFrom with createOrUpdate through the FilterCondition
     * DAO. Any SQLException passes up to onFilterAdded.
     */
    private void saveConditions(Filter filter) throws SQLException {
        Dao<FilterCondition, Integer> dao = getDao(FilterCondition.class);
        for (FilterCondition condition : filter.getFrom()) {
            dao.createOrUpdate(condition);
        }
    }
}
