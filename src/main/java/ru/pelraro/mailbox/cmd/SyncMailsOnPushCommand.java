/*
 * Push-started mail sync. The base class fixes the newest page, the background initiator and the
 * SYNC executor, and this class supplies the same folder-mails sync step the ordinary mail sync
 * uses.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Push-started sync of the current folder's mail list.
 */
public class SyncMailsOnPushCommand extends SyncOnPushCommand {

    public SyncMailsOnPushCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    public SyncMailsOnPushCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }

    @Override
    protected BaseSyncCommand createSyncCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new SyncMailsCommand.SyncFolderMailsCommand(context, params, requestInitiator);
    }

    @Override
    public Object copy() {
        // A copy keeps this instance's params and initiator rather than reading the mailbox
        // context's current folder again.
        return new SyncMailsOnPushCommand(getContext(), getParams(), getRequestInitiator());
    }
}
