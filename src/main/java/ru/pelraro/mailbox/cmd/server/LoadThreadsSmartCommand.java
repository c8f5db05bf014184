/*
 * Makes the same request and does the same parsing as the parent, with only the server API version
 * changed to TORNADO.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Loads a page of a folder's thread list from the new API.
 */
public class LoadThreadsSmartCommand extends LoadThreadsCommand {

    public LoadThreadsSmartCommand(Context context, FolderItemsParams params) {
        super(context, params);
    }

    @Override
    protected ServerApi.Version getServerApiVersion() {
        return ServerApi.Version.TORNADO;
    }
}
