/*
 * Implemented by screens that take a list of folders, such as the folder settings fragment.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Screen that shows the folders of an account.
 */
public interface FoldersView {

    void setFolders(List<MailBoxFolder> folders);
}
