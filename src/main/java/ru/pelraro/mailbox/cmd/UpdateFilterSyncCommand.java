/*
 * Updates a server-side mail filter through UpdateFilterCommand. When that step returns an OK
 * status and the group is not cancelled, it records the filter id from the response and queues a
 * RefreshFiltersCommand. getFilterId stays null until that happens.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.server.AddFilterCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.UpdateFilterCommand;
import ru.pelraro.mailbox.content.MailboxContext;

public class UpdateFilterSyncCommand extends FilterCommandGroup {

    private String filterId;

    public UpdateFilterSyncCommand(Context context, MailboxContext mailboxContext, FilterParameters parameters, String id) {
        super(context, mailboxContext, parameters, id);
        addCommand(new UpdateFilterCommand(context, new UpdateFilterCommand.Params(mailboxContext, parameters, id)));
    }

    public String getFilterId() {
        return filterId;
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext ctx) {
        T result = super.onExecuteCommand(command, ctx);
        if (command instanceof UpdateFilterCommand) {
            // The cancellation check stops a refresh from being queued after the group was
            // cancelled.
            if (result != null && CommandStatusHelper.statusOK(result) && !isCancelled()) {
                UpdateFilterCommand updateFilterCommand = (UpdateFilterCommand) command;
                AddFilterCommand.FilterResult okData =
                        updateFilterCommand.getOkData((CommandStatus.OK) result);
                // The id is read from the response data, not from the id passed to the
                // constructor.
                filterId = okData.getFilterId();
                addCommand(new RefreshFiltersCommand(mContext, getMailboxContext()));
            }
        }
        return result;
    }
}
