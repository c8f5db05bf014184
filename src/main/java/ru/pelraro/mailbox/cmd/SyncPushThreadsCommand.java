/*
 * Runs the same thread-page sync as SyncFolderThreadsCommand and adds nothing but its own type,
 * which callers can tell apart from ordinary syncs.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * Thread sync started by a push: the newest page of the pushed folder.
 */
public class SyncPushThreadsCommand extends SyncFolderThreadsCommand {

    public SyncPushThreadsCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
    }
}
