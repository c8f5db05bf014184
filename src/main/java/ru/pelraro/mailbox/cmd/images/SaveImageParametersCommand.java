/*
 * Persists one ImageParameters object by calling its own save with the application context, then
 * reports a bare OK. It shares the "CACHE_IO" executor with ClearImageParamsCommand. Any exception
 * thrown by save leaves onExecute uncaught.
 */
package ru.pelraro.mailbox.cmd.images;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;

/**
 * Stores the cache validation data (expiry, ETag, max age) of a downloaded image.
 */
public class SaveImageParametersCommand extends Command<ImageParameters, CommandStatus<?>> {

    private final Context mContext;

    public SaveImageParametersCommand(ImageParameters parameters, Context context) {
        super(parameters);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("CACHE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // How and where the values are written is decided by ImageParameters.save.
        getParams().save(mContext);
        return new CommandStatus.OK<>();
    }
}
