/*
 * Builds mail, thread and search sync commands from the application context and this instance's
 * request initiator. The push-triggered commands take a mailbox context instead and use no
 * initiator. Copies made by withInitiator share the filters holder, so filters loaded through any
 * copy's loader are seen by all of them.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.SearchMailsCommand;
import ru.pelraro.mailbox.cmd.SyncCommand;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.SyncMailsOnPushCommand;
import ru.pelraro.mailbox.cmd.SyncThreadsCommand;
import ru.pelraro.mailbox.cmd.SyncThreadsOnPushCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.utils.Locator;

/**
 * Builds the commands that bring folders, threads and searches in step with the server, for one
 * request initiator. The instance in the Locator also holds the push filters and their loader.
 */
public class PushFilterKey implements PushFilterRegistry {

    private final Context mContext;
    private final RequestInitiator mInitiator;
    private final PushFiltersHolder mFilters;
    private final PushFilterLoader mLoader;

    public PushFilterKey(Context context) {
        // Defaults: the STANDARD initiator and a new, empty holder.
        this(context.getApplicationContext(), RequestInitiator.STANDARD, new PushFiltersHolder());
    }

    private PushFilterKey(Context context, RequestInitiator initiator, PushFiltersHolder filters) {
        mContext = context;
        mInitiator = initiator;
        mFilters = filters;
        // Each instance gets its own loader, but over the holder it was given.
        mLoader = new PushFilterLoader(context, filters);
    }

    public static PushFilterKey from(Context context) {
        return Locator.from(context).locate(PushFilterKey.class);
    }

    public PushFilterKey withInitiator(RequestInitiator initiator) {
        // Only the initiator differs; the context and holder are shared.
        return new PushFilterKey(mContext, initiator, mFilters);
    }

    @Override
    public PushFilterLoader getSynchronizer() {
        return mLoader;
    }

    /**
     * The push filters last loaded from the database.
     */
    public FilterAccessor getFilters() {
        return mFilters.getFilters();
    }

    public SyncMailsCommand createSyncCommand(LoadMailsParams<Long> params) {
        return new SyncMailsCommand(mContext, params, mInitiator);
    }

    /**
     * create and createLoadMailsCommand both return the SyncMailsCommand built here, so loading
     * mail is the same whichever of the two types a caller asks for.
     */
    public SyncCommand create(LoadMailsParams<Long> params) {
        return createSyncCommand(params);
    }

    public ResultCommand createLoadMailsCommand(LoadMailsParams<Long> params) {
        return createSyncCommand(params);
    }

    public ResultCommand createLoadThreadsCommand(LoadMailsParams<Long> params) {
        return new SyncThreadsCommand(mContext, params, mInitiator);
    }

    public ResultCommand createPushMessagesSyncCommand(MailboxContext mailboxContext) {
        // The push commands ignore mInitiator, so a copy from withInitiator builds them the same
        // way as the default instance.
        return new SyncMailsOnPushCommand(mContext, mailboxContext);
    }

    public ResultCommand createPushThreadsSyncCommand(MailboxContext mailboxContext) {
        return new SyncThreadsOnPushCommand(mContext, mailboxContext);
    }

    public ResultCommand createSearchCommand(LoadMailsParams<MailboxSearch> params) {
        // Takes parameters keyed by a MailboxSearch instead of a Long, with the same initiator.
        return new SearchMailsCommand(mContext, params, mInitiator);
    }
}
