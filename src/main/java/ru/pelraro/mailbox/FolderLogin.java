/*
 * Immutable pair of a folder id and a password. It has a fixed serialVersionUID, so serialized
 * copies still deserialize after recompiling as long as the fields stay compatible.
 */
package ru.pelraro.mailbox;

import java.io.Serializable;

/**
 * The password a user gave to unlock one protected folder in the current session.
 */
public class FolderLogin implements Serializable {

    private static final long serialVersionUID = 2094614874437711095L;
    private final long mFolderId;
    /**
     * Held and serialized as plain text.
     */
    private final String mPassword;

    public FolderLogin(long folderId, String password) {
        mFolderId = folderId;
        mPassword = password;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getPassword() {
        return mPassword;
    }
}
