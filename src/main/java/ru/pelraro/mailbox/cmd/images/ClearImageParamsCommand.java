/*
 * Deletes image-parameter rows through the content resolver, keeping only those of the accounts
 * passed in. The command runs on the "CACHE_IO" executor, the same one SaveImageParametersCommand
 * selects. The status carries the row count that delete reports.
 */
package ru.pelraro.mailbox.cmd.images;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;

/**
 * Drops the stored image parameters of every account but the given ones; the result's data is
 * the number of rows removed.
 */
public class ClearImageParamsCommand extends Command<List<String>, CommandStatus<?>> {

    private final Context mContext;

    public ClearImageParamsCommand(Context context, List<String> remainAccounts) {
        // A null list becomes empty, so passing null removes the rows of every account.
        super(remainAccounts == null ? Collections.<String>emptyList() : remainAccounts);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("CACHE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        List<String> remain = getParams();
        String selection = null;
        String[] args = null;
        // With no accounts to keep, selection and args stay null, and the delete has no filter at
        // all. For two kept accounts, ["a", "b"], the selection is "account NOT IN (?,?)" with
        // args {"a", "b"}.
        if (!remain.isEmpty()) {
            // One "?" per account keeps the names out of the SQL text, and the placeholders line
            // up one to one with args.
            selection = "account NOT IN (" + TextUtils.join(",", Collections.nCopies(remain.size(), "?")) + ")";
            args = remain.toArray(new String[remain.size()]);
        }
        return new CommandStatus.OK<>(mContext.getContentResolver().delete(ImageParameters.CONTENT_URI, selection, args));
    }
}
