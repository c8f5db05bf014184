/*
 * Subclasses supply token handling, availability and registration, and call the notify methods
 * from their callbacks; notifyRegistered sends the push settings to the server. sendPushSettings
 * chains asynchronous steps: it refreshes the filters of signed-in accounts, syncs the local
 * filter store, then builds the settings and sends them only when valid.
 * handlePushMessageReceiveEvent queues a received push's notification work and, for new mail,
 * prefetch and a sync job, all on one shared background thread.
 */
package ru.pelraro.util.push;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.pelraro.PushFilterKey;
import ru.pelraro.PushFilterLoader;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.RefreshPushFiltersCommand;
import ru.pelraro.mailbox.cmd.server.PushSettingsCommand;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherStateListener;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.sync.NewMailPushEvent;
import ru.pelraro.sync.OfflineSyncJob;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

/**
 * A way of receiving pushes: registers the app for them, keeps the token and hands every push it
 * receives to the notifications and, for a new mail, to the prefetcher and a background sync.
 */
@LogConfig(logLevel = Level.D, logTag = "PushMessagesTransport")
public abstract class PushMessagesTransport {
    private static final Log LOG = Log.getLog(PushMessagesTransport.class);
    /**
     * Static, so all transports share one thread. Handlers run one at a time in submission order,
     * and a push's notification task is submitted before its prefetch and sync task.
     */
    private static final ExecutorService HANDLERS = Executors.newSingleThreadExecutor();

    private final Context mContext;

    public PushMessagesTransport(Context context) {
        // The application context is kept when there is one, so a passed activity is not retained;
        // the given context is used only when it returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract AvailabilityCheckResult getAvailability();

    @Nullable
    public abstract String getToken();

    @Nullable
    public abstract String getExpiredToken();

    public abstract void clearToken();

    /**
     * Starts registering; returns whether a registration was started.
     */
    public abstract boolean register();

    public abstract void unregister();

    public boolean isRegistered() {
        // A null token and an empty token both count as unregistered.
        return getToken() != null && !getToken().isEmpty();
    }

    /**
     * The server hears of the new token at once.
     */
    protected void notifyRegistered() {
        LOG.i("Registered for pushes");
        sendPushSettings();
    }

    /**
     * Tells the server the push settings of the signed-in accounts (the token, and each account's
     * push filters, first brought up to date from the server); nothing while unregistered.
     */
    public void sendPushSettings() {
        // Without a token there is nothing to send, so no command is submitted.
        if (!isRegistered()) {
            return;
        }
        final CommonDataManager dataManager = CommonDataManager.from(mContext);
        final List<MailboxProfile> profiles = new ArrayList<>();
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(mContext);
        for (Account account : accountManager.getAccountsByType(Authenticator.ACCOUNT_TYPE)) {
            // Accounts that need to sign in again are skipped; each one kept becomes a
            // MailboxProfile by its name.
            if (!MailboxProfile.isUnauthorized(account.name, accountManager)) {
                profiles.add(new MailboxProfile(account.name, null));
            }
        }
        // The server refresh comes first, the local filter sync runs in its callback, and the
        // settings are built last, so they carry the current filters.
        dataManager.submitRequest(new RefreshPushFiltersCommand(mContext, profiles), new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command<?, ?> command) {
                PushFilterKey.from(mContext).getSynchronizer().synchronize(new PushFilterLoader.LoadCallback() {
                    @Override
                    public void onFiltersLoaded(FilterAccessor filters) {
                        // The token is read again here, after the asynchronous steps, instead of
                        // reusing the value checked at the start.
                        String token = getToken();
                        MultiAccountSettings settings = new MultiAccountSettings(dataManager.getMailboxContext(), mContext,
                                getAvailability().isAvailable(), token, profiles, filters);
                        // Invalid settings are dropped without sending a request.
                        if (settings.isValid()) {
                            // A null callback, so the result of sending is not watched.
                            dataManager.submitRequest(new PushSettingsCommand(mContext, settings, token), null);
                        }
                    }
                });
            }
        });
    }

    protected void notifyCannotRegister(Exception error) {
        LOG.e("Cannot register for pushes", error);
    }

    protected void notifyUnregistered() {
        LOG.i("Unregistered from pushes");
    }

    protected void notifyCannotUnregister(Exception error) {
        LOG.e("Cannot unregister from pushes", error);
    }

    /**
     * Runs the handlers of a received push in the background; the futures tell when each is done.
     */
    protected List<Future<Void>> handlePushMessageReceiveEvent(final PushMessage message) {
        // The futures let a caller wait until handling ends; a delete push has one future and a
        // new mail two.
        List<Future<Void>> handlers = new ArrayList<>();
        handlers.add(HANDLERS.submit(new Callable<Void>() {
            @Override
            public Void call() {
                NotificationHandler.from(mContext).handlePush(message);
                return null;
            }
        }));
        // Only new mail triggers prefetch and sync.
        if (message instanceof NewMailPush) {
            handlers.add(HANDLERS.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    // Prefetch is requested before the sync job is scheduled, inside the same
                    // task.
                    requestPrefetch((NewMailPush) message);
                    scheduleSync((NewMailPush) message);
                    return null;
                }
            }));
        }
        return handlers;
    }

    /**
     * The mail list of the push's account is synced in the background once a network is there.
     */
    private void scheduleSync(NewMailPush push) {
        Bundle extras = new Bundle();
        extras.putParcelable("bundle_account", new Account(push.getProfileId(), "com.my.mail"));
        // The sync type follows the account's threads preference: a threaded sync or a per-message
        // sync.
        boolean threads = ThreadPreferenceActivity.isThreadsEnabled(mContext, new MailboxProfile(push.getProfileId(), null));
        extras.putString("sync_type_extra", threads ? "sync_type_push_threads" : "sync_type_push_messages");
        // The job waits until a network and the data manager are both available.
        Locator.from(mContext).locate(JobScheduler.class).schedule(new JobParams.Builder(new OfflineSyncJob(extras))
                .setNetworkRequired().setDataManagerRequired().build());
    }

    private void requestPrefetch(NewMailPush push) {
        Bundle extras = new Bundle();
        // The extras carry the push itself and mark the event as PUSH for the prefetcher.
        NewMailPushEvent.putPushMessage(extras, push);
        PrefetcherStateListener.setEventType(PrefetcherStateListener.PrefetcherEvent.PUSH, extras);
        CommonDataManager.from(mContext).requestSync(new Account(push.getProfileId(), "com.my.mail"), "com.my.mailbox.content", extras);
    }

    /**
     * Whether the transport can work on this device and, if not, whether the user can fix it.
     */
    public interface AvailabilityCheckResult {
        boolean isAvailable();

        boolean isUserRecoverable();

        void showUserRecoveryNotification(Context context);
    }
}
