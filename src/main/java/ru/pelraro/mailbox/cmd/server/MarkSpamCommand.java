/*
 * Posts the chosen message ids to the spam path, reusing the shared operation base with plain
 * message params.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Reports messages as spam; the server moves them to the spam folder.
 */
@UrlPath(path = "messages/spam")
public class MarkSpamCommand extends MessagesOperationCommand<MessagesParams> {

    public MarkSpamCommand(Context context, MessagesParams params) {
        super(context, params);
    }
}
