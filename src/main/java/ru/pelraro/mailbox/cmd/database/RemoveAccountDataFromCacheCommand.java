/*
 * Command that removes everything belonging to one account from a shared in-memory object cache:
 * folders, messages, thread representations, threads and filters, each matched by account name. It
 * runs on the executor that the context returns for the DATABASE key and always yields null.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.cache.DoubledObjectCache;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RemoveAccountDataFromCacheCommand")
public class RemoveAccountDataFromCacheCommand extends Command {

    private static Log LOG = Log.getLog(RemoveAccountDataFromCacheCommand.class);

    /**
     * Cache shared with other code; this command only removes entries from it.
     */
    @NonNull
    private final DoubledObjectCache cache;

    public RemoveAccountDataFromCacheCommand(@NonNull DoubledObjectCache cache, @NonNull String accountName) {
        super(accountName);
        this.cache = cache;
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return removeAccountData(context);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Nullable
    protected Void removeAccountData(CommandContext context) {
        // The parameters must be the account name string, otherwise the cast fails.
        final String accountName = (String) getParams();
        // Notifications are held back for all the removals and resume when unLockNotification is
        // called, also when a removal throws.
        cache.lockNotification();
        try {
        cache.removeIf(MailBoxFolder.class, new DoubledObjectCache.CacheRemoveCondition() {
            @Override
            public boolean shouldRemove(Object item) {
                // accountName.equals keeps items whose account name is null, since equals returns
                // false for them.
                return isFolderOfAccount((MailBoxFolder) item);
            }

            public boolean isFolderOfAccount(MailBoxFolder folder) {
                return accountName.equals(folder.getAccountName());
            }
        });
        cache.removeIf(MailMessage.class, new DoubledObjectCache.CacheRemoveCondition() {
            @Override
            public boolean shouldRemove(Object item) {
                return isMessageOfAccount((MailMessage) item);
            }

            public boolean isMessageOfAccount(MailMessage message) {
                return accountName.equals(message.getAccountName());
            }
        });
        // Representations are matched through their thread's account name and are removed before
        // the threads themselves.
        cache.removeIf(MailThreadRepresentation.class, new DoubledObjectCache.CacheRemoveCondition() {
            @Override
            public boolean shouldRemove(Object item) {
                return isRepresentationOfAccount((MailThreadRepresentation) item);
            }


            public boolean isRepresentationOfAccount(MailThreadRepresentation representation) {
                // A representation with a null thread makes this call throw a
                // NullPointerException.
                return accountName.equals(representation.getMailThread().getAccountName());
            }
        });
        cache.removeIf(MailThread.class, new DoubledObjectCache.CacheRemoveCondition() {
            @Override
            public boolean shouldRemove(Object item) {
                return isThreadOfAccount((MailThread) item);
            }


            public boolean isThreadOfAccount(MailThread thread) {
                return accountName.equals(thread.getAccountName());
            }
        });
        cache.removeIf(Filter.class, new DoubledObjectCache.CacheRemoveCondition() {
            @Override
            public boolean shouldRemove(Object item) {
                return isFilterOfAccount((Filter) item);
            }

            public boolean isFilterOfAccount(Filter filter) {
                return accountName.equals(filter.getAccountName());
            }
        });
        } finally {
            cache.unLockNotification();
        }

        // Void result, so null is the only value returned.
        return null;
    }
}
