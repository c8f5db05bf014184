/*
 * Subclasses supply only the merger delegate for their DAO, and request runs a ContentMerger over
 * the chunk inside a transaction, so a failed merge leaves the stored rows unchanged. Whether a
 * chunk is first or last comes from the load offset and the server total in the params. On
 * SQLException the response carries the error in place of the items.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.Identifier;

/**
 * Merges one chunk of items loaded from the server into the stored ones, in one transaction. The
 * first chunk also drops stored items above it, the last one those below it. The response holds
 * the chunk as its list and whether more chunks follow as its object (a Boolean).
 */
public abstract class MergeChunkToDb<P extends MergeChunkToDb.ChunkParams<T>, T extends Identifier<?>, ID> extends DatabaseCommand2<P, T, ID> {

    public MergeChunkToDb(Context context, Class<T> entityClass, P params) {
        super(context, entityClass, params);
    }

    protected abstract ContentMerger.ContentMergerDelegate<T> createMergerDelegate(Dao<T, ID> dao);

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> request(final Dao<T, ID> dao) {
        final ChunkParams<T> params = getParams();
        // The merger works on its own copy, so anything it does to that list leaves the params'
        // list, which the response returns, as given.
        final List<T> items = new ArrayList<>(params.getItems());
        try {
            // Everything the delegate writes during the merge commits or rolls back together.
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The last-chunk flag is the negation of hasMore; the Boolean the merge
                    // returns is not used for the response.
                    return new ContentMerger<>(params.isFirstChunk(), !params.hasMore(), createMergerDelegate(dao)).merge(items);
                }
            });
        } catch (SQLException e) {
            // A failed merge returns only the exception, so the caller gets no items and no
            // more-chunks flag.
            return new AsyncDbHandler.CommonResponse<>(e);
        }
        // Built from the params' original list rather than the merger's copy, with that list's
        // size as the count.
        return new AsyncDbHandler.CommonResponse<T, ID>(params.getItems(), params.getItems().size(), params.hasMore());
    }

    /**
     * A chunk of loaded items, with the load it came from and the count the server reported.
     */
    public static class ChunkParams<T> {
        private final List<T> mItems;
        private final LoadMailsParams<?> mLoadParams;
        private final int mTotalItems;

        public ChunkParams(List<T> items, LoadMailsParams<?> loadParams, int totalItems) {
            mItems = items;
            mLoadParams = loadParams;
            mTotalItems = totalItems;
        }

        public List<T> getItems() {
            return mItems;
        }

        public String getAccount() {
            return mLoadParams.getAccount();
        }

        public boolean isSyncRequired() {
            return mLoadParams.isSyncRequired();
        }

        /**
         * An offset of 0 means the chunk starts at the top of the server's list.
         */
        boolean isFirstChunk() {
            return mLoadParams.getOffset() == 0;
        }

        /**
         * Whether the server holds more items after this chunk.
         */
        public boolean hasMore() {
            // E.g. offset 40, 20 items, total 100: 60 is below 100, so more follow; offset 80 with
            // 20 items reaches 100, which is not below 100, so this is the last chunk.
            return mLoadParams.getOffset() + mItems.size() < mTotalItems;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ChunkParams<?> that = (ChunkParams<?>) o;
            // Compares the same three fields that hashCode below combines, so equal params always
            // hash alike.
            return mTotalItems == that.mTotalItems && mItems.equals(that.mItems) && mLoadParams.equals(that.mLoadParams);
        }

        @Override
        public int hashCode() {
            int result = mItems.hashCode();
            result = 31 * result + mLoadParams.hashCode();
            result = 31 * result + mTotalItems;
            return result;
        }
    }
}
