/*
 * Immutable snapshot of one mail folder. The constructor stores every value, and each getter
 * returns it unchanged, so the entry never reflects later changes to the folder. Because the id is
 * fixed at construction, setId always throws.
 */
package ru.pelraro.mailbox.content;

public final class MailBoxFolderEntryImpl extends ContextualMailBoxFolder implements MailBoxFolderEntry {
    private final Long mId;

    private final String mName;
    private final boolean mIsSubFolder;
    private final int mMessagesCount;
    private final boolean mAccessRestricted;
    private final int mUnreadMessagesCount;

    public MailBoxFolderEntryImpl(Long id, String name, boolean isSubFolder,
            int messagesCount, boolean accessRestricted, int unreadMessagesCount) {
        mId = id;
        mName = name;
        mIsSubFolder = isSubFolder;
        mMessagesCount = messagesCount;
        mAccessRestricted = accessRestricted;
        mUnreadMessagesCount = unreadMessagesCount;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean hasParent() {
        // This reports the sub-folder flag passed to the constructor; no parent folder is looked
        // up or checked.
        return mIsSubFolder;
    }

    @Override
    public int getMessagesCount() {
        return mMessagesCount;
    }

    @Override
    public boolean isAccessRestricted() {
        return mAccessRestricted;
    }

    @Override
    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        throw new UnsupportedOperationException("setId doesn't supported for this entry, clazz = " + getClass() + " id = " + id);
    }
}
