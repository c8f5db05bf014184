/*
 * Reads every avatar stored on disk for one account into the memory cache, overwriting entries
 * with the same key, and reports the count as OK data.
 */
package ru.pelraro.mailbox.cmd.avatar;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;

/**
 * Reads the avatars stored on disk for an account into the memory cache, replacing those there;
 * the result's data is how many.
 */
public class LoadAvatarCommand extends Command<BitmapLruCache, CommandStatus<?>> {

    private final Context mContext;
    private final String mAccount;

    public LoadAvatarCommand(Context context, BitmapLruCache cache, String account) {
        // The cache itself is the command's params, so getParams() both locates the files and
        // receives the bitmaps.
        super(cache);
        mContext = context;
        mAccount = account;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("CACHE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // keepPresent is false, so each decodable file is put into the cache.
        return new CommandStatus.OK<>(new AvatarStore(getParams(), mAccount).load(getParams(), mContext.getResources(), false));
    }
}
