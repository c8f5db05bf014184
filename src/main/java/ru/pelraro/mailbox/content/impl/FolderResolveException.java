/*
 * An access failure that keeps the id of the folder that could not be found, so callers can read
 * it directly instead of parsing the message.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.AccessibilityException;

/**
 * Thrown when a folder id names no folder of the account.
 */
public class FolderResolveException extends AccessibilityException {

    private static final long serialVersionUID = 2906170593398432451L;

    private final long mUnresolvedFolderId;

    public FolderResolveException(long unresolvedFolderId) {
        super("folder " + unresolvedFolderId + " cannot be resolved");
        mUnresolvedFolderId = unresolvedFolderId;
    }

    public long getUnresolvedFolderId() {
        return mUnresolvedFolderId;
    }
}
