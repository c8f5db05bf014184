/*
 * Posts the chosen message ids to the nospam path; building the request and handling its empty
 * answer are left to the shared operation base.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Tells the server that messages are not spam; it moves them back to the inbox.
 */
@UrlPath(path = "messages/nospam")
public class MarkNoSpamCommand extends MessagesOperationCommand<MessagesParams> {

    public MarkNoSpamCommand(Context context, MessagesParams params) {
        super(context, params);
    }
}
