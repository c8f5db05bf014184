/*
 * Compacts the mail database through DBShrinkHelper, using the transfer and SQLite helper from the
 * params. Whenever the file swap was reached, it reopens the content provider's database. It then
 * turns the shrink outcome into a command status.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.update.DBShrinkHelper;
import ru.pelraro.mailbox.content.update.ShrinkTerminationCondition;

/**
 * Compacts the mail database by copying it into a fresh one and swapping the files; a cancel
 * stops the copy. The result is OK with the shrink's outcome, or an error with it.
 */
public class ShrinkDbCommand extends DatabaseCommand<DatabaseCommand.DatabaseCommandParams, CommandStatus<?>> {

    private final Context mContext;

    public ShrinkDbCommand(Context context, DatabaseCommandParams params) {
        super(params);
        mContext = context;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        DBShrinkHelper.ShrinkResult result = new DBShrinkHelper(mContext, getParams().getTransfer())
                .shrink(getParams().getSqliteHelper(), new ShrinkTerminationCondition() {
                    @Override
                    public boolean shouldContinueShrink() {
                        // The helper asks this condition whether to go on; once the command is
                        // cancelled it answers false and the copy stops.
                        return !isCancelled();
                    }
                });
        if (result == DBShrinkHelper.ShrinkResult.OK || result == DBShrinkHelper.ShrinkResult.SWAP_ERROR) {
            // The swap closed the provider's database; the provider opens the swapped file anew.
            MailContentProvider.reopenDatabase(mContext, MailContentProvider.AUTHORITY);
        }
        // Only OK counts as success. Every other outcome, SWAP_ERROR included, becomes an error
        // whose message is the outcome's name, even when the database was reopened above.
        return result == DBShrinkHelper.ShrinkResult.OK
                ? new CommandStatus.OK<>(result) : new CommandStatus.ERROR<DBShrinkHelper.ShrinkResult>(new IllegalStateException(result.name()));
    }
}
