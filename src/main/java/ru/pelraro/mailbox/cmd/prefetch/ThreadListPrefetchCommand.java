/*
 * Prefetch group with a single step: a background thread sync of the mailbox context's current
 * folder.
 */
package ru.pelraro.mailbox.cmd.prefetch;

import android.content.Context;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncFolderThreadsCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Loads the newest page of the current folder's thread list in the background.
 */
public class ThreadListPrefetchCommand extends PrefetchCommand {

    /**
     * The page size passed to LoadMailsParams. With the start at 0, at most 60 threads are
     * requested.
     */
    static final int THREADS_LIMIT = 60;

    public ThreadListPrefetchCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        // RequestInitiator.BACKGROUND marks the sync as not started by the user.
        addCommand(new SyncFolderThreadsCommand(context,
                new LoadMailsParams<>(mailboxContext, mailboxContext.getFolderId(), 0, THREADS_LIMIT), RequestInitiator.BACKGROUND));
    }
}
