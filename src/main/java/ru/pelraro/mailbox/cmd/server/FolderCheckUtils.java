/*
 * Holds a folder list and answers whether every folder in it carries an account name; one folder
 * with a null or empty name makes the answer false.
 */
package ru.pelraro.mailbox.cmd.server;

import android.text.TextUtils;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Checks on a folder list loaded from the database.
 */
public class FolderCheckUtils {

    private final List<MailBoxFolder> mFolders;

    public FolderCheckUtils(List<MailBoxFolder> folders) {
        mFolders = folders;
    }

    /**
     * Folders stored by old versions have no account; such a list must be loaded again.
     */
    public boolean allFoldersContainAccountId() {
        // An empty list passes, because the loop never runs and the method returns true.
        for (MailBoxFolder folder : mFolders) {
            if (TextUtils.isEmpty(folder.getAccountName())) {
                return false;
            }
        }
        return true;
    }
}
