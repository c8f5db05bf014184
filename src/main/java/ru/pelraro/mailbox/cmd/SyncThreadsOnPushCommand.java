/*
 * Push-triggered sync whose sync step is a SyncPushThreadsCommand instead of the base class's.
 * Copies are always built with the three-argument constructor from the current context, params and
 * initiator.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig( logCategory = "SYNC", logTag = "SyncThreadsOnPush")
public class SyncThreadsOnPushCommand extends SyncOnPushCommand {

    public SyncThreadsOnPushCommand(Context context, MailboxContext params) {
        super(context, params);
    }

    public SyncThreadsOnPushCommand(Context context, LoadMailsParams mailsParams, RequestInitiator requestInitiator) {
        super(context, mailsParams, requestInitiator);
    }

    @Override
    protected BaseSyncCommand createSyncCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new SyncPushThreadsCommand(context, params, initiator);
    }

    /**
     * Also used for instances created with the MailboxContext constructor, since it reads params
     * and initiator back through the getters.
     */
    public ResultCommand newInstance() {
        return new SyncThreadsOnPushCommand(getContext(), (LoadMailsParams) getParams(), getRequestInitiator());
    }

    @Override
    public Object copy() {
        return newInstance();
    }
}
