/*
 * Caches MailThreadRepresentation objects in a concurrent map keyed by generated id. A
 * MailThreadRepresentationIndexHolder keeps FOLDER and ACCOUNT indexes over the same items. The
 * base cache drives the put, remove and update hooks, while the holder maintains the indexes.
 * clear and notifyChanged tell observers about the MailThreadRepresentation content URI for the
 * current profile's login, and do nothing when there is no profile.
 */
package ru.pelraro.mailbox.content.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.mailbox.content.impl.SimpleCacheImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

public class MailThreadRepresentationCache extends BaseIndexedCache<MailThreadRepresentation, Integer> {

    /**
     * Holds the items themselves, keyed by generated id, which is the value evaluate returns for
     * the indexes.
     */
    private Map<Integer, MailThreadRepresentation> mMailThreadRepresentationMap;

    public MailThreadRepresentationCache(MailboxContext context, ResourceObservable observable) {
        super(context, observable, new MailThreadRepresentationIndexHolder());
        mMailThreadRepresentationMap = new ConcurrentHashMap<>();
    }

    @Override
    public void putInternal(Integer key, MailThreadRepresentation value) {
        this.mMailThreadRepresentationMap.put(key, value);
    }

    @Override
    public MailThreadRepresentation get(Integer key) {
        return mMailThreadRepresentationMap.get(key);
    }

    @Override
    public void removeInternal(Integer key) {
        mMailThreadRepresentationMap.remove(key);
    }

    /**
     * Empties the map, then lets the base cache clear its own state, and then sends an
     * invalidation. No invalidation is sent when no profile is set.
     */
    @Override
    public void clear() {
        mMailThreadRepresentationMap.clear();
        super.clear();
        if (getContext().getProfile() == null) {
            return;
        }
        // The URI is built only when the builder is asked, and it reads the profile's login at
        // that time.
        notifyResourceInvalidated(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri getUri() {
                return MailThreadRepresentation.getContentUri(getContext().getProfile().getLogin());
            }
        });
    }

    @Override
    public int size() {
        return mMailThreadRepresentationMap.size();
    }

    @Override
    public void updateInternal(MailThreadRepresentation value) {
        // Remove-then-put keeps the same key; the map is keyed by generated id.
        removeInternal(value.getGeneratedId());
        putInternal(value.getGeneratedId(), value);
    }

    /**
     * Sends a change rather than an invalidation, and sends nothing when no profile is set.
     */
    @Override
    protected void notifyChanged() {
        if (getContext().getProfile() == null) {
            return;
        }
        notifyResourceChanged(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri getUri() {
                String login = getContext().getProfile().getLogin();
                return MailThreadRepresentation.getContentUri(login);
            }
        });
    }


    /**
     * Keeps a FOLDER index and an ACCOUNT index, each a HashMapIndex. Items that lack a mail
     * thread or a last message id are not indexed.
     */
    @LogConfig(logLevel = Level.D, logTag = "MailThreadRepresentationIndexHolder")
    public static class MailThreadRepresentationIndexHolder extends BaseIndexHolder<Integer, MailThreadRepresentation> {

        static final Log LOG = Log.getLog(MailThreadRepresentationIndexHolder.class);

        /**
         * Copies both indexes through their own copy(), and does not call initIndexMap.
         */
        private MailThreadRepresentationIndexHolder(MailThreadRepresentationIndexHolder source) {
            super();
            this.getIndexMap().put(CacheIndexField.FOLDER, source.getIndex(CacheIndexField.FOLDER).copy());
            this.getIndexMap().put(CacheIndexField.ACCOUNT, source.getIndex(CacheIndexField.ACCOUNT).copy());
        }

        public MailThreadRepresentationIndexHolder() {
            initIndexMap();
        }

        private void initIndexMap() {
            this.getIndexMap().put(CacheIndexField.FOLDER, new HashMapIndex<MailThreadRepresentation>());
            this.getIndexMap().put(CacheIndexField.ACCOUNT, new HashMapIndex<MailThreadRepresentation>());
        }

        @Override
        public void put(MailThreadRepresentation item) {
            LOG.d("put");
            addToIndex(item);
        }


        /**
         * Removes every id in the batch from both indexes before adding the new items, so an item
         * that no longer meets the indexing rule drops out. For example, an item whose last
         * message id became null is removed and not added again.
         */
        @Override
        public void update(Collection<CacheObjectHolder<Integer, MailThreadRepresentation>> value) {

            List<Integer> ids = new ArrayList<>();
            List<MailThreadRepresentation> items = new ArrayList<>();
            for (CacheObjectHolder<Integer, MailThreadRepresentation> val : value) {
                ids.add(val.getId());
                items.add(val.getItem());
            }

            removeById(ids);
            for (MailThreadRepresentation item : items) {
                addToIndex(item);
            }
        }

        @Override
        public void remove(MailThreadRepresentation item) {
            removeFromIndex(item);
        }

        /**
         * Removes by id, without the old item, so stale entries go even when their old folder or
         * account is unknown.
         */
        @Override
        public void removeById(Collection<Integer> ids) {
            removeFromIndexFieldById(CacheIndexField.ACCOUNT, ids);
            removeFromIndexFieldById(CacheIndexField.FOLDER, ids);
        }


        @Override
        public IndexHolder<Integer, MailThreadRepresentation> copy() {
            // The finally block logs "copy end" even if the copy constructor throws.
            try{
                LOG.d("copy start");
                return new MailThreadRepresentationIndexHolder(this);
            }finally {
                LOG.d("copy end");
            }
        }

        private void addToIndex(MailThreadRepresentation item) {
            // Both values must be present; a representation with a thread but no last message id
            // stays out of both indexes.
            if (item.getMailThread() != null && item.getLastMessageId() != null) {
                addIndexedField(CacheIndexField.ACCOUNT, item.getMailThread().getAccountName(), item);
                addIndexedField(CacheIndexField.FOLDER, item.getFolderId(), item);
            }
        }


        private void removeFromIndex(MailThreadRepresentation item) {
            // Items without a mail thread were never indexed, so there is nothing to remove.
            if (item.getMailThread() != null) {
                removeFromIndexField(CacheIndexField.ACCOUNT, item.getMailThread().getAccountName(), item);
                removeFromIndexField(CacheIndexField.FOLDER, item.getFolderId(), item);
            }
        }

        @Override
        public Integer evaluate(MailThreadRepresentation item) {
            return item.getGeneratedId();
        }

    }
}
