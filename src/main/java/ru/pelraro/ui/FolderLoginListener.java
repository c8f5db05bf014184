/*
 * Callbacks for the three outcomes of the folder password prompt: cancelled, accepted or refused.
 */
package ru.pelraro.ui;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Result of the password prompt for a protected folder.
 */
public interface FolderLoginListener {

    void onFolderLoginCancelled(MailBoxFolder folder);

    void onFolderLoginCompleted();

    void onFolderLoginDenied();
}
