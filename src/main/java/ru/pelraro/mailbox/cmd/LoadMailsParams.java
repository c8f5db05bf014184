/*
 * Describes which page of one container in one mailbox to load, and whether the page must be
 * synced further. Two params are equal when they name the same login, container, offset, limit and
 * sync flag, whichever MailboxContext object carries them.
 */
package ru.pelraro.mailbox.cmd;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Which page of a container (a folder id, a search ...) of one mailbox to load: offset and limit
 * count items from the newest.
 */
public class LoadMailsParams<ID> {

    /**
     * Only its profile's login takes part in equals and hashCode.
     */
    private final MailboxContext mMailboxContext;
    private final ID mContainerId;
    private final int mOffset;
    private final int mLimit;
    private final boolean mSyncRequired;

    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit) {
        this(mailboxContext, containerId, offset, limit, false);
    }

    /**
     * syncRequired asks that the loaded page be synced further even when it brought nothing new.
     */
    public LoadMailsParams(MailboxContext mailboxContext, ID containerId, int offset, int limit, boolean syncRequired) {
        mMailboxContext = mailboxContext;
        mContainerId = containerId;
        mOffset = offset;
        mLimit = limit;
        mSyncRequired = syncRequired;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public ID getContainerId() {
        return mContainerId;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLimit() {
        return mLimit;
    }

    public boolean isSyncRequired() {
        return mSyncRequired;
    }

    public String getAccount() {
        return mMailboxContext.getProfile().getLogin();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoadMailsParams<?> that = (LoadMailsParams<?>) o;
        // Compares the account by login rather than by context, so params built from two contexts
        // of the same login with the same page are equal.
        return mOffset == that.mOffset && mLimit == that.mLimit && mSyncRequired == that.mSyncRequired
                && equal(getAccount(), that.getAccount()) && equal(mContainerId, that.mContainerId);
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, so equal params always hash alike.
        int result = getAccount() != null ? getAccount().hashCode() : 0;
        result = 31 * result + (mContainerId != null ? mContainerId.hashCode() : 0);
        result = 31 * result + mOffset;
        result = 31 * result + mLimit;
        result = 31 * result + (mSyncRequired ? 1 : 0);
        return result;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Leaves out the account and the sync flag, so two different params can print the same.
        return "LoadMailsParams{container=" + mContainerId + ", offset=" + mOffset + ", limit=" + mLimit + '}';
    }
}
