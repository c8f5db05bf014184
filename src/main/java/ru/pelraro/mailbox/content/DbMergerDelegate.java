/*
 * Writes the outcome of a content merge into an ORMLite table through one Dao. Two lookups serve
 * the merge: getCorrespondingRange returns the stored rows for a range of elements, and
 * getWholeDatasetSize counts every row. Three write callbacks, for deleted, changed and added
 * elements, each forward to the superclass first, then write through the same Dao and count the
 * rows written. Subclasses supply the range query and, as an EntityMapper, how downloaded data is
 * copied onto a stored row. If a read fails, the result falls back to an empty list or zero; if a
 * write fails, an IllegalStateException is thrown.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DbMergerDelegate")
public abstract class DbMergerDelegate<T extends Identifier<?>, ID> extends ContentMerger.ContentMergerDelegate<T> implements EntityMapper<T> {
    private static final Log LOG = Log.getLog(DbMergerDelegate.class);

    private final Dao<T, ID> mDao;
    /**
     * Count the rows written by the add, change and delete callbacks; each grows only after its
     * Dao call returns, and onMergeCompleted logs all three.
     */
    protected int mAdded;
    protected int mChanged;
    protected int mRemoved;

    public DbMergerDelegate(Dao<T, ID> dao) {
        mDao = dao;
    }

    public DbMergerDelegate(Dao<T, ID> dao, Comparator<T> comparator) {
        super(comparator);
        mDao = dao;
    }

    @Override
    public List<T> getCorrespondingRange(T firstElement, T lastElement, List<T> range) {
        List<T> result;
        try {
            // Each call gets a fresh query builder for the subclass to narrow to the stored rows
            // for this range; on SQLException the trace is printed and an empty list is returned,
            // so the caller sees no stored rows for the range.
            result = mDao.query(prepareCorrespondingRangeQuery(mDao.queryBuilder(), firstElement, lastElement, range));
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<T>();
        }
        return result;
    }

    @Override
    public long getWholeDatasetSize() {
        long result;
        try {
            // setCountOf(true) turns the prepared query into a row count over the whole table; if
            // the count fails, the table is reported as holding 0 rows.
            result = mDao.countOf(mDao.queryBuilder().setCountOf(true).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    @Override
    public void onMergeStarted(List<T> serverBatch) {
        super.onMergeStarted(serverBatch);
    }

    @Override
    public void onMergeCompleted() {
        super.onMergeCompleted();
        LOG.d("merge results: added " + mAdded + ", changed " + mChanged + ", removed " + mRemoved);
    }

    @Override
    public void onElementsDeleted(List<T> deleted, int removedGlobalIndex) {
        super.onElementsDeleted(deleted, removedGlobalIndex);
        try {
            // The whole list is deleted in one Dao call, and the counter grows by the list size
            // only after that call returns; an SQLException becomes an unchecked
            // IllegalStateException thrown to the caller.
            mDao.delete(deleted);
            mRemoved += deleted.size();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't delete elements", e);
        }
    }

    @Override
    public void onElementChanged(T downloaded, T stored, int globalIndex) {
        super.onElementChanged(downloaded, stored, globalIndex);
        // The downloaded data is mapped onto the stored row, so the update keeps its row id.
        mapFrom(downloaded, stored);
        try {
            // update finds the row by the id of the object passed in, so it must be the stored row
            // with the downloaded data copied onto it.
            mDao.update(stored);
            mChanged++;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't update element", e);
        }
    }

    @Override
    public void onElementAdded(T element, int globalIndex) {
        super.onElementAdded(element, globalIndex);
        try {
            // createOrUpdate inserts the element, or updates the row if one with the same id
            // already exists, so an element that is already stored does not make the add fail;
            // mAdded counts it either way.
            mDao.createOrUpdate(element);
            mAdded++;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't add element ", e);
        }
    }

    public Dao<T, ID> getDao() {
        return mDao;
    }

    /**
     * Must return the query for the stored rows that correspond to the given elements, bounded by
     * the first and last of them; getCorrespondingRange runs it straight away.
     */
    protected abstract PreparedQuery<T> prepareCorrespondingRangeQuery(QueryBuilder<T, ID> queryBuilder, T firstElement, T lastElement, List<T> elements) throws SQLException;
}
