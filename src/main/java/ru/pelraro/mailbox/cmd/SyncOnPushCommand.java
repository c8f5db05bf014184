/*
 * Base for push-started syncs. Built from a mailbox context, it asks in the background for the
 * first PUSH_PAGE_SIZE items of the current folder and runs on the single SYNC executor that
 * ordinary mail syncs also use.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sync a push starts: the newest page of the mailbox's current folder, asked for in the
 * background, on the "SYNC" pool.
 */
public abstract class SyncOnPushCommand extends ResultCommand<Long, Object, Object> {

    /**
     * How many of the newest items a push sync loads.
     */
    static final int PUSH_PAGE_SIZE = 60;

    public SyncOnPushCommand(Context context, MailboxContext mailboxContext) {
        // A start of 0 and a size of PUSH_PAGE_SIZE make every push sync fetch the newest 60
        // items.
        this(context, new LoadMailsParams<>(mailboxContext, mailboxContext.getFolderId(), 0, PUSH_PAGE_SIZE),
                RequestInitiator.BACKGROUND);
    }

    public SyncOnPushCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("SYNC");
    }
}
