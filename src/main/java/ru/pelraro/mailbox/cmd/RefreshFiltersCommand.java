/*
 * Refreshes an account's filters from the server. The group starts with a LoadFiltersCommand, and
 * its status becomes the group's result whatever it is. On OK with a list, each filter is stamped
 * with the account's login, and a MergeFilters command for the whole list is added to the group.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeFilters;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadFiltersCommand;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Loads the account's filters from the server and stores them in place of the local ones; the
 * result is the server call's status.
 */
public class RefreshFiltersCommand extends MailboxCommandGroup {

    public RefreshFiltersCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new LoadFiltersCommand(context, mailboxContext));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof LoadFiltersCommand) {
            // An ERROR or CANCELLED status is also set as the result; then nothing is merged and
            // the local filters stay as they are.
            setResult(result);
            if (result instanceof CommandStatus.OK) {
                List<Filter> filters = ((CommandStatus.OK<List<Filter>>) result).getData();
                // A null list adds no merge; an empty list still adds one, with zero items.
                if (filters != null) {
                    for (Filter filter : filters) {
                        filter.setAccountName(getMailboxContext().getProfile().getLogin());
                    }
                    // The whole list is one page: offset 0 and limit equal to its size, with no
                    // container id. Example: 7 filters give offset 0, limit 7 and total 7.
                    LoadMailsParams<Void> page = new LoadMailsParams<>(getMailboxContext(), null, 0, filters.size());
                    addCommand(new MergeFilters(mContext, new MergeChunkToDb.ChunkParams<>(filters, page, filters.size())));
                }
            }
        }
        return result;
    }
}
