/*
 * Forwards a sync event saying the user opened another folder to the prefetcher. It passes along
 * the mailbox context and the folder id that the base event reads from its extras.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * The user opened another folder (the one put with putFolderId).
 */
public class FolderChangedHandler extends SyncEvent {

    public FolderChangedHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        getPrefetcher().onFolderChanged(mailboxContext, getFolderId());
    }
}
