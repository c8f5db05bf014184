/*
 * Fills gaps in the avatar memory cache from the copies AvatarStore keeps on disk for one account,
 * leaves avatars already in memory untouched, and reports the number added as OK data.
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
 * Adds the avatars stored on disk for an account that the memory cache lacks; the result's data
 * is how many.
 */
public class FetchAvatarCommand extends Command<FetchAvatarCommand.Params, CommandStatus<?>> {

    private final Context mContext;

    public FetchAvatarCommand(Context context, Params params) {
        super(params);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the executor the context gives for the name CACHE_IO, the same name the other
        // avatar commands use.
        return context.getSingleCommandExecutor("CACHE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        BitmapLruCache cache = getParams().mCache;
        // keepPresent is true here, so a key already cached is skipped; a file that does not
        // decode is not counted.
        return new CommandStatus.OK<>(new AvatarStore(cache, getParams().mAccount).load(cache, mContext.getResources(), true));
    }

    public static class Params {
        private final BitmapLruCache mCache;
        private final String mAccount;

        public Params(BitmapLruCache cache, String account) {
            mCache = cache;
            mAccount = account;
        }
    }
}
