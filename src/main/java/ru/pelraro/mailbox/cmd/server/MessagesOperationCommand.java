/*
 * Base for message operations whose outcome is carried by the status alone, never by parsed data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * An operation on messages whose answer carries no data.
 */
public abstract class MessagesOperationCommand<P extends MessagesParams> extends BaseServerCommand<P, Void> {

    protected MessagesOperationCommand(Context context, P params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        // Gives no data, matching the Void result type; the answer body is not looked at.
        return null;
    }
}
