/*
 * A public, concrete RequestCommand that runs a given Command for a mailbox context and adds
 * nothing to its base class.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A {@link RequestCommand} built directly by its callers.
 */
public class ServerRequestCommand<R> extends RequestCommand<R> {

    public ServerRequestCommand(Context context, MailboxContext mailboxContext, Command<?, R> command) {
        super(context, mailboxContext, command);
    }
}
