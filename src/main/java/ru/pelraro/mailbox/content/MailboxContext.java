/*
 * Gives a request its profile, current folder, transport and per-folder logins, and tells whether
 * a mail feature with the given parameters is supported.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.FolderLogin;

/**
 * The account and folder a request works on, with the folder passwords given in this session.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    long getFolderId();

    FolderLogin getFolderLogin(Long folderId);

    void clearFolderLogins();

    Transport getTransport();

    <P> boolean isFeatureSupported(MailFeature<P> feature, P... params);
}
