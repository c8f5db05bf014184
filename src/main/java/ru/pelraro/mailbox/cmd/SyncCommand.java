/*
 * Base for container syncs that keeps the result command's constructor, taking load params for a
 * container id and the request initiator.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * A sync of a container that a caller may hand to the server request wrapper as it is.
 */
public abstract class SyncCommand<ID, T, C> extends ResultCommand<ID, T, C> {

    public SyncCommand(Context context, LoadMailsParams<ID> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }
}
