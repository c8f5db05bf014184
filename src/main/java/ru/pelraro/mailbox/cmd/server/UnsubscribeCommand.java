/*
 * Binds the "messages/unsubscribe" path to the shared messages-operation command and adds no
 * behaviour of its own.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Unsubscribes the account from the mailings the messages came from.
 */
@UrlPath(path = "messages/unsubscribe")
public class UnsubscribeCommand extends MessagesOperationCommand<MessagesParams> {

    public UnsubscribeCommand(Context context, MessagesParams params) {
        super(context, params);
    }
}
