/*
 * Base class for prefetch groups whose steps are added by subclasses. The group's result is always
 * OK once execution completes, whatever each step returned.
 */
package ru.pelraro.mailbox.cmd.prefetch;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Background loading of what the user is likely to open next; a failed step only leaves that
 * item out. The result is OK once every step ran.
 */
public abstract class PrefetchCommand extends MailboxCommandGroup {

    public PrefetchCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    @Override
    protected void onExecutionComplete() {
        // Set unconditionally, so a failed step never fails the prefetch as a whole.
        setResult(new CommandStatus.OK<>());
    }
}
