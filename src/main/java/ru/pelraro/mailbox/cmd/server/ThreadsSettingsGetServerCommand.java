/*
 * Requests the account's thread-grouping setting; the "enabled" field of the response is the
 * result, and a missing field reads as false.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Reads whether the account shows its mail grouped in threads; the OK data is a Boolean.
 */
@UrlPath(path = "settings/threads")
public class ThreadsSettingsGetServerCommand extends BaseServerCommand<ServerCommandEmailParams, Boolean> {

    public ThreadsSettingsGetServerCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        return parseObject(result).optBoolean("enabled", false);
    }
}
