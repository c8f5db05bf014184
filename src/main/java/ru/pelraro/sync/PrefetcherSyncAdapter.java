/*
 * Turns each sync request into a prefetcher event for one account. onPerformSync posts the work to
 * a Handler and reads the event type from the extras, using manual sync when none is given.
 * handleEvent resolves the stored profile, builds a mailbox context set to the current folder, and
 * gets a SyncEvent from the event for the account's prefetcher, then dispatches it. A null event,
 * an invalid profile or an account without a stored profile drops the request without any error.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherSyncAdapter")
class PrefetcherSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final Log log = Log.getLog(PrefetcherSyncAdapter.class);

    private final DataManager dataManager;
    private final PrefetcherManager prefetcherManager;
    /**
     * Created with new Handler(), which throws if the constructing thread has no Looper.
     */
    private final Handler handler;

    public PrefetcherSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log.d("PrefetcherSyncAdapter");
        dataManager = CommonDataManager.from(context);
        prefetcherManager = Locator.from(context).locate(PrefetcherManager.class);
        handler = new Handler();
    }

    /**
     * Returns as soon as the Runnable is posted, so the sync framework sees this pass as finished
     * before the event is actually handled.
     */
    @Override
    public void onPerformSync(final Account account, final Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Events are handled on the thread that created the adapter
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When fromInt gives null for the stored code, the request is ignored.
                PrefetcherStateListener.PrefetcherEvent event = PrefetcherStateListener.PrefetcherEvent.fromInt(extras.getInt("EXTRA_EVENT_TYPE_KEY", PrefetcherStateListener.PrefetcherEvent.MANUAL_SYNC.getValue()));
                if (event != null) {
                    handleEvent(account, extras, event);
                }
            }
        });

    }

    private void handleEvent(Account account, Bundle extras, @NonNull PrefetcherStateListener.PrefetcherEvent event) {
        log.d("event=" + event + " account =" + account.name);
        final MailboxProfile profile;
        final BaseMailboxContext context;
        if (BaseMailboxContext.isValidProfile(getContext(), account.name)) {
            profile = findProfile(account.name, dataManager);
            if (profile != null) {
                context = new BaseMailboxContext(profile);
                // The folder is the data manager's current folder, not a folder taken from the
                // extras.
                context.setFolder(dataManager.getCurrentFolderId());
                final SyncEvent syncEvent = event.getEventHandler(prefetcherManager.getPrefetcherForAccount(account), account, extras);
                syncEvent.dispatch(context);
            }
        }
    }


    /**
     * Linear scan that returns the first profile whose login equals the account name exactly, or
     * null when none matches.
     */
    public static MailboxProfile findProfile(String accountName, DataManager dataManager) {
        MailboxProfile foundProfile = null;
        for (MailboxProfile profile : dataManager.getAccounts()) {
            if (profile.getLogin().equals(accountName)) {
                foundProfile = profile;
                break;
            }
        }

        return foundProfile;
    }
}
