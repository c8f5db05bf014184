/*
 * Base class for merging a chunk of mail messages into the database for one container, named by a
 * generic ID. It runs the base merge, reads its hasMore flag and takes the id of the last message
 * in the returned list. These are wrapped into a MergeResult together with the params' sync flag
 * and any observables that subclasses supply. MailItemsParams adds the container id to the base
 * chunk parameters.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;

public abstract class MergeMailItems<ID> extends MergeChunkToDb<MergeMailItems.MailItemsParams<ID>, MailMessage, Integer> {

    public MergeMailItems(Context ctx, MailItemsParams<ID> params) {
        super(ctx, MailMessage.class, params);
    }

    /**
     * Gives subclasses in this package the MailMessageContent DAO they need when building
     * delegates.
     */
    Dao<MailMessageContent, Integer> getContentDao() {
        return getDao(MailMessageContent.class);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> response = super.request(dao);
        // The base response's object is unboxed as a Boolean, so a null there throws
        // NullPointerException.
        boolean hasMore = (Boolean) response.getObj();
        String last = null;
        // last stays null when the base response has no list or an empty one. Otherwise it is the
        // id of the final message, for example the third of three.
        if (response.getList() != null && response.getList().size() > 0) {
            last = response.getList().get(response.getList().size() - 1).getId();
        }

        return new AsyncDbHandler.CommonResponse<>(new MergeResult(hasMore, last, getParams().isSyncRequired(), getObservables()));
    }

    /**
     * By default there are no observables. Subclasses override this to expose the changes their
     * delegate recorded.
     */
    protected List<Observable<MailMessage>> getObservables() {
        return Collections.emptyList();
    }

    /**
     * Outcome of merging one chunk. observables is left out of equals and hashCode, so two results
     * with the same flags and last id compare equal whatever changes they carry.
     */
    public static class MergeResult implements MergeOutcome {
        private final boolean hasMore;
        private final String lastId;
        private final boolean syncRequired;
        private final List<Observable<MailMessage>> observables;

        public MergeResult(boolean hasMore, String lastId, boolean syncRequired, List<Observable<MailMessage>> observables) {
            this.hasMore = hasMore;
            this.lastId = lastId;
            this.syncRequired = syncRequired;
            this.observables = observables;
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        @Override
        public List<Observable<MailMessage>> getObservables() {
            return observables;
        }

        public String getLastId() {
            return lastId;
        }

        public boolean isSyncRequired() {
            return syncRequired;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MergeResult that = (MergeResult) o;

            if (hasMore != that.hasMore) return false;
            if (syncRequired != that.syncRequired) return false;
            // Two null lastIds count as equal.
            return lastId != null ? lastId.equals(that.lastId) : that.lastId == null;
        }

        @Override
        public int hashCode() {
            int result = (hasMore ? 1 : 0);
            result = 31 * result + (lastId != null ? lastId.hashCode() : 0);
            result = 31 * result + (syncRequired ? 1 : 0);
            return result;
        }
    }

    /**
     * Chunk parameters that also carry the container id, taken from LoadMailsParams when the
     * object is built.
     */
    public static class MailItemsParams<ID> extends MergeChunkToDb.ChunkParams<MailMessage> {
        private final ID containerId;

        public MailItemsParams(List<MailMessage> items, LoadMailsParams<ID> params,
                               int totalItems) {
            super(items, params, totalItems);
            this.containerId = params.getContainerId();
        }

        public ID getContainerId() {
            return containerId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            MailItemsParams that = (MailItemsParams) o;

            // Equal when both container ids are null or both are equal, on top of the base fields
            // that super.equals has already checked.
            return !(containerId != null ? !containerId.equals(that.containerId) : that.containerId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (containerId != null ? containerId.hashCode() : 0);
            return result;
        }
    }
}
