package ru.pelraro.mailbox.content.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.utils.datastructures.SortedList;

/**
 * Class provides easy way from retrieving items per account
 */
public abstract class BufferedPerAccountCache<T extends Comparable<T>, ID, OwnId> extends BufferedCacheImpl<T, ID> {

    /**
     * Items grouped by account name, each group kept sorted.
     */
    private final Map<String, SortedList<T>> mTree = new HashMap<String, SortedList<T>>();
    /**
     * Lookup by account and own id; it must be kept in step with mTree and the base cache.
     */
    private final Map<CacheKey<OwnId>, T> mKeyMap = new HashMap<CacheKey<OwnId>, T>();

    public BufferedPerAccountCache(MailboxContext context, ResourceObservable observable) {
        super(context, observable);
    }

    @Override
    public void putInternal(ID key, T t) {
        // An existing id is left unchanged; replacing an item must go through update.
        if (get(key) == null) {
            final String account = getAccount(t);
            SortedList<T> list = mTree.get(account);
            if (list == null) {
                list = new SortedList<T>();
                mTree.put(account, list);
            }
            list.add(t);
            mKeyMap.put(new CacheKey<OwnId>(account, getOwnId(t)), t);
            super.putInternal(key, t);
        }
    }

    @Override
    protected void removeInternal(ID key) {
        final T t = get(key);
        if (t != null) {
            final SortedList<T> list = mTree.get(getAccount(t));
            if (list != null) {
                list.remove(t);
            }
            // The account and own id are read from the stored item, so its old key is removed.
            mKeyMap.remove(new CacheKey<OwnId>(getAccount(t), getOwnId(t)));
        }
        super.removeInternal(key);
    }

    @Override
    protected void updateInternal(T t) {
        // The stored item is removed under its own account and key, then the new one is put, so
        // its account group, sort position and key reflect the new field values.
        removeInternal(getGeneratedId(t));
        putInternal(getGeneratedId(t), t);
    }

    @Override
    public void clear() {
        mTree.clear();
        mKeyMap.clear();
        super.clear();
    }

    public List<T> getAll() {
        // Returns a read-only view for the current profile's login, or an empty list when there is
        // no profile or that account has no items.
        final MailboxProfile profile = getContext().getProfile();
        if (profile == null) {
            return Collections.<T>emptyList();
        }
        final String login = profile.getLogin();
        final List<T> list = mTree.get(login);
        return list != null ? Collections.unmodifiableList(list) : Collections.<T>emptyList();
    }

    @Nullable
    public T getForCurrentAccount(OwnId id) {
        final MailboxProfile profile = getContext().getProfile();
        // With no profile there is no current account, so the result is null.
        return profile == null ? null : get(id, profile.getLogin());
    }

    public T get(OwnId id, final String login) {
        return mKeyMap.get(new CacheKey<OwnId>(login, id));
    }

    protected boolean hasItem(final String account, final OwnId id) {
        return mKeyMap.containsKey(new CacheKey<OwnId>(account, id));
    }

    protected abstract String getAccount(@NonNull T t);
    protected abstract ID getGeneratedId(@NonNull T t);
    protected abstract OwnId getOwnId(@NonNull T t);

    private static class CacheKey<ID> {
        private final ID mId;
        private final String mAccount;

        /**
         * Account must be non-null and id is assumed non-null, since equals and hashCode call
         * methods on both.
         */
        CacheKey(@NonNull String account, ID id) {
            mAccount = account;
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            return this == o ||
                    o != null &&
                            getClass() == o.getClass() &&
                            (mAccount.equals(((CacheKey) o).mAccount) && mId.equals(((CacheKey) o).mId));
        }

        @Override
        public int hashCode() {
            int result = mAccount.hashCode();
            // Combines account and id hashes so equal pairs always hash alike.
            result = 31 * result + mId.hashCode();
            return result;
        }
    }
}
