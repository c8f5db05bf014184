/*
 * Builds an unsubscribe request that first queues a SelectChangedMailsCommand with argument 8.
 * When the base class supplies sender addresses, it adds a SetMessagesFlagCommand with the same
 * value 8. The unsubscribe command itself is created by the mailbox context's transport.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.mailbox.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.mailbox.cmd.server.BaseUnsubscribeMessageRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncUnsubscribeMessageRequest")
public class SyncUnsubscribeMessageRequest extends BaseUnsubscribeMessageRequest<Command<?, ? extends CommandStatus<?>>> {
    private static final Log LOG = Log.getLog(SyncUnsubscribeMessageRequest.class);

    public SyncUnsubscribeMessageRequest(Context context, MailboxContext mailboxContext, boolean catchErrors) {
        super(context, mailboxContext, catchErrors);
        // Queued in the constructor, so this selection comes before any commands added later
        // through addUnsubscribeCommands.
        addCommand(new SelectChangedMailsCommand(context,
                new SelectChangedMailsCommand.Params(getMailboxContext(), 8)));
    }

    @Override
    protected void addUnsubscribeCommands(String[] fromArray) {
        SetMessagesFlagCommand.FlagParams params = SetMessagesFlagCommand.FlagParams
                .create(getMailboxContext(), 8, fromArray);
        addCommand(new SetMessagesFlagCommand(getContext(), params));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(String... uriArray) {
        // Creation is delegated to the account's transport, so the resulting command type depends
        // on that transport.
        return getMailboxContext().getTransport().createUnsubscribeCommand(getContext(), getMailboxContext(), uriArray);
    }
}
