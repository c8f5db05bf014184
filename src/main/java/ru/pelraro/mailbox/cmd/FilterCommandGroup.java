/*
 * Checks that none of a filter's senders belongs to another filter of the account before any later
 * command of the group can save it. The check is queued first and its answer decides the group's
 * outcome: a failed check, or a non-empty list of taken senders, ends the group with an error.
 * When the check passes, its own result is not kept, and the first later command that returns a
 * non-null result supplies the group's result.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.database.CheckFilterExisting;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Saves a filter (the subclass adds the server call). First it checks that none of the filter's
 * senders is already taken by another filter of the account; if one is, nothing is saved and the
 * result is an error naming those senders. Otherwise the result is that of the first command after
 * the check.
 */
public class FilterCommandGroup extends MailboxCommandGroup {

    /**
     * Kept so the check's result can be told apart from the results of the commands after it.
     */
    private final CheckFilterExisting mCheck;

    public FilterCommandGroup(Context context, MailboxContext mailboxContext, FilterParameters parameters, String filterId) {
        super(context, mailboxContext);
        // The filter id is part of the check's params, so the check can skip the filter being
        // edited instead of counting it against itself.
        mCheck = new CheckFilterExisting(context, new CheckFilterExisting.FilterCheckParams(
                mailboxContext.getProfile().getLogin(), parameters, filterId));
        addCommand(mCheck);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command == mCheck) {
            // Only an OK response carries the list of taken senders, as its object; any other
            // status leaves taken null, and that is treated as a failed check.
            List<?> taken = DatabaseCommand2.statusOK(result)
                    ? (List<?>) ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj() : null;
            // Example: the check answers [sender1], so the result becomes an error reading
            // "Senders already filtered: [sender1]"; an empty list passes and nothing is set here.
            if (taken == null || !taken.isEmpty()) {
                setResult(new CommandStatus.ERROR<>(new IllegalArgumentException(
                        taken == null ? "Unable to check filters" : "Senders already filtered: " + taken)));
                // Stops the group here, so the commands after the check never run and nothing is
                // saved.
                cancel();
            }
        } else if (getResult() == null) {
            setResult(result);
        }
        return result;
    }
}
