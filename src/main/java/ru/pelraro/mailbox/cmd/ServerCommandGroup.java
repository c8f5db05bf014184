/*
 * Runs a mailbox command group whose own result is taken from its member command that is an
 * instance of the given class, rather than from the group as a whole.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Group of server and local steps for one mailbox whose result is the result of its command of
 * the given class (the server call the group is about).
 */
public class ServerCommandGroup extends MailboxCommandGroup {

    private final Class<?> mResultCommandClass;

    public ServerCommandGroup(Context context, MailboxContext mailboxContext, Class<?> resultCommandClass) {
        super(context, mailboxContext);
        mResultCommandClass = resultCommandClass;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        // Every command runs through the parent first. Each command of the result class then calls
        // setResult, so a group with no such command never sets its result here.
        if (mResultCommandClass.isInstance(command)) {
            setResult(result);
        }
        return result;
    }
}
