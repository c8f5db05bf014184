/*
 * Writes the memory cache's avatars for one account to disk through AvatarStore, on the CACHE_IO
 * executor. A successful run reports the number of files written as OK data. An I/O failure, such
 * as the avatar folder not being creatable, comes back as an ERROR status holding the exception
 * instead of being thrown.
 */
package ru.pelraro.mailbox.cmd.avatar;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;

/**
 * Writes the avatars held in memory for an account to disk; the result's data is how many.
 */
public class StoreAvatarCommand extends Command<StoreAvatarCommand.Params, CommandStatus<?>> {

    public StoreAvatarCommand(Context context, Params params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("CACHE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        try {
            // The same cache gives both the disk folder and the bitmaps to write.
            return new CommandStatus.OK<>(new AvatarStore(getParams().mCache, getParams().mAccount).store(getParams().mCache));
        } catch (IOException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    public static class Params {
        private final String mAccount;
        private final BitmapLruCache mCache;

        public Params(String account, BitmapLruCache cache) {
            mAccount = account;
            mCache = cache;
        }
    }
}
