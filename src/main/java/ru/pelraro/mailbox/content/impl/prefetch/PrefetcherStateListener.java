/*
 * Turns mailbox UI and system events into prefetch work. Most events (became active, logout,
 * folder change, body loaded, check new, cancel, thread loaded, snippets prefetch and
 * connection-quality change) each build a fresh Bundle of extras and pass it to requestSync.
 * requestSync tags the bundle with the event's integer code and asks the data manager to sync the
 * current login's account, but only if that account exists. Battery and network changes skip the
 * sync path and are dispatched straight to every prefetcher through PrefetcherManager. The
 * constructor registers all receivers and the quality listener at once, so each instance must be
 * paired with a release() call.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.List;

import ru.pelraro.ConnectionClassManager;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.BatteryStateReceiver;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sync.BecameActiveHandler;
import ru.pelraro.sync.CancelHandler;
import ru.pelraro.sync.CheckNewHandler;
import ru.pelraro.sync.ConnectionQualityHandler;
import ru.pelraro.sync.FolderChangedHandler;
import ru.pelraro.sync.LogoutSyncEvent;
import ru.pelraro.sync.ManualSyncEvent;
import ru.pelraro.sync.MailBodyLoadedHandler;
import ru.pelraro.sync.MessagesOnScreenEvent;
import ru.pelraro.sync.NewMailPushEvent;
import ru.pelraro.sync.SyncEvent;
import ru.pelraro.sync.ThreadOpenedSyncCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.ReceiverRegistry;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherStateListener")
public class PrefetcherStateListener {

    private static final Log LOG = Log.getLog(PrefetcherStateListener.class);
    /**
     * Bundle key holding the int from PrefetcherEvent.getValue(); fromInt turns that int back into
     * the enum.
     */
    public static final String EXTRA_EVENT_TYPE_KEY = "EXTRA_EVENT_TYPE_KEY";
    /**
     * Milliseconds a battery-state dispatch waits on mHandler; a newer battery change arriving
     * inside this window replaces the pending one.
     */
    private static final long POST_DELAY = 100;

    private final CommonDataManager mDataManager;
    private final Context mContext;
    /**
     * Main-looper handler used only for the battery debounce, which is why clearing all its
     * callbacks with removeCallbacksAndMessages(null) is acceptable.
     */
    private final Handler mHandler;
    private final ChangeableNetworkState mNetworkStateReceiver;
    private final ChangeableBatteryState mBatteryStateReceiver;
    private final ChangeConnectionQualityListener mConnectionQualityListener;

    /**
     * Registration happens inside the constructor, so the caller owns the registrations from this
     * point and must call release() to undo them.
     */
    public PrefetcherStateListener(CommonDataManager dataManager) {
        mDataManager = dataManager;
        mContext = mDataManager.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mNetworkStateReceiver = new ChangeableNetworkState(mContext);
        mBatteryStateReceiver = new ChangeableBatteryState();
        mConnectionQualityListener = new ChangeConnectionQualityListener();
        registerReceivers();
    }

    /**
     * Connectivity broadcasts go to the network receiver, battery low/okay/changed broadcasts go
     * to the battery receiver, and quality changes arrive through the ConnectionClassManager
     * listener.
     */
    void registerReceivers() {
        ReceiverRegistry.from(mContext)
                .register(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        ReceiverRegistry.from(mContext).register(mBatteryStateReceiver, intentFilter).execute();
        getConnectionClassManager().addListener(mConnectionQualityListener);
    }

    /**
     * Reverses each registration made in registerReceivers, using the same receiver and listener
     * instances.
     */
    public void release() {
        ReceiverRegistry.from(mContext).unregister(mNetworkStateReceiver).execute();
        ReceiverRegistry.from(mContext).unregister(mBatteryStateReceiver).execute();
        getConnectionClassManager().removeListener(mConnectionQualityListener);
    }

    private ConnectionClassManager getConnectionClassManager() {
        return Locator.from(mContext).locate(ConnectionClassManager.class);
    }

    /**
     * Returns null when no profile is loaded, and requestSync then drops the event.
     */
    private String getCurrentLogin() {
        MailboxProfile profile = mDataManager.getMailboxContext().getProfile();
        return profile != null ? profile.getLogin() : null;
    }

    public void onBecameActive() {
        requestSync(PrefetcherEvent.BECAME_ACTIVE, getCurrentLogin(), createPrefetchBundle());
    }

    public void onLogout() {
        requestSync(PrefetcherEvent.LOGOUT, getCurrentLogin(), createPrefetchBundle());
    }

    public void onFolderChanged(MailboxContext mailboxContext) {
        // Virtual folders never produce a sync request.
        if (!MailBoxFolder.isVirtual(mailboxContext.getFolderId())) {
            Bundle bundle = createPrefetchBundle();
            SyncEvent.putFolderId(bundle, mailboxContext.getFolderId());
            requestSync(PrefetcherEvent.FOLDER_CHANGED, getCurrentLogin(), bundle);
        }
    }

    public void onEmailBodyLoaded(MailMessageContent mailMessageContent) {
        // A null message is logged and ignored instead of sending a request with no message id.
        if (mailMessageContent == null) {
            LOG.e("onEmailBodyLoaded() mailMessageContent == null");
            return;
        }
        Bundle bundle = createPrefetchBundle();
        MailBodyLoadedHandler.putMessageId(bundle, mailMessageContent.getId());
        requestSync(PrefetcherEvent.MAIL_BODY_LOADED, getCurrentLogin(), bundle);
    }

    public void onCheckNew(long checkNewTime) {
        Bundle bundle = createPrefetchBundle();
        CheckNewHandler.putCheckNewTime(bundle, checkNewTime);
        requestSync(PrefetcherEvent.CHECK_NEW, getCurrentLogin(), bundle);
    }

    public void cancel() {
        requestSync(PrefetcherEvent.CANCEL, getCurrentLogin(), createPrefetchBundle());
    }

    public void onThreadLoaded(String threadId) {
        Bundle bundle = createPrefetchBundle();
        ThreadOpenedSyncCommand.putThreadId(bundle, threadId);
        requestSync(PrefetcherEvent.THREAD_LOADED, getCurrentLogin(), bundle);
    }

    public void onSnippetsPrefetch(List<String> messageIds) {
        Bundle bundle = createPrefetchBundle();
        MessagesOnScreenEvent.putMessageIds(bundle, messageIds);
        requestSync(PrefetcherEvent.SNIPPETS_PREFETCH, getCurrentLogin(), bundle);
    }

    /**
     * A null bundle throws before the login check, so callers fail loudly even when logged out.
     * Otherwise the login must be non-null and must match an account of type "com.my.mail"
     * exactly. If it does not, the event is only logged and nothing is queued.
     */
    private void requestSync(PrefetcherEvent eventType, String login, Bundle bundle) {
        LOG.d("requestSync " + eventType + " login=" + login + " bundle =" + bundle);
        if (bundle == null) {
            throw new IllegalArgumentException("bundle == null");
        }
        if (login != null && isAccountExistInAccountManager(mContext, login)) {
            Account account = new Account(login, "com.my.mail");
            // The event code goes into the same bundle as the event's own extras, so the sync side
            // gets both from one Bundle.
            PrefetcherStateListener.setEventType(eventType, bundle);
            mDataManager.requestSync(account, "com.my.mailbox.content", bundle);
        } else {
            LOG.d("requestSync stop login =" + login);
        }
    }

    /**
     * Overwrites any earlier code under the key; for example, CHECK_NEW stores 101.
     */
    public static void setEventType(PrefetcherEvent event, Bundle extras) {
        extras.putInt(PrefetcherStateListener.EXTRA_EVENT_TYPE_KEY, event.getValue());
    }

    /**
     * Linear scan of the "com.my.mail" accounts using a case-sensitive equals. A null login never
     * matches, so the result is false.
     */
    public static boolean isAccountExistInAccountManager(Context context, String login) {
        boolean result = false;
        // Getting all my mail accounts
        Account[] accounts = Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getAccountsByType("com.my.mail");
        //Find login in account list
        for (Account account : accounts) {
            if (account.name.equals(login)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A new Bundle on every call keeps one event's extras from leaking into another event's
     * request.
     */
    private Bundle createPrefetchBundle() {
        return new Bundle();
    }

    private class ChangeConnectionQualityListener implements ConnectionClassManager.ConnectionClassListener {

        /**
         * Holds the last quality reported. It starts as UNKNOWN, so an initial UNKNOWN report
         * causes no request.
         */
        private ConnectionQuality mCurrentQuality;

        public ChangeConnectionQualityListener() {
            mCurrentQuality = ConnectionQuality.UNKNOWN;
        }

        @Override
        public void onConnectionClassChanged(ConnectionQuality connectionQuality) {
            // Only real changes trigger a request: UNKNOWN to GOOD sends
            // CONNECTION_QUALITY_CHANGED, while GOOD followed by GOOD does nothing.
            if (mCurrentQuality != connectionQuality) {
                mCurrentQuality = connectionQuality;
                LOG.d("ConnectionQuality = " + connectionQuality);
                Bundle bundle = createPrefetchBundle();
                ConnectionQualityHandler.putConnectionQuality(bundle, connectionQuality);
                requestSync(PrefetcherEvent.CONNECTION_QUALITY_CHANGED, getCurrentLogin(), bundle);
            }
        }
    }

    private class ChangeableBatteryState extends BatteryStateReceiver {

        /**
         * Starts as null, so the very first battery report always passes the change check.
         */
        private BatteryState currentState;

        @Override
        protected void onBatteryStateChanged(BatteryState batteryState) {
            if (currentState != batteryState) {
                currentState = batteryState;
                LOG.d("BatteryState = " + batteryState);
                onBatteryStateChangedInternal(batteryState);
            }
        }

        /**
         * Debounce: any pending dispatch is removed before the new one is posted. If the state
         * goes LOW then OKAY within 100 ms, prefetchers only ever see OKAY.
         */
        private void onBatteryStateChangedInternal(final BatteryStateReceiver.BatteryState state) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // PrefetcherManager is looked up when the runnable runs, not when this state
                    // was created.
                    Locator.from(mContext).locate(PrefetcherManager.class)
                            .dispatchStateChangeEvent(new PrefetcherManager.ChangeStateEvent() {
                                @Override
                                public void perform(Prefetcher prefetcher) {
                                    prefetcher.onBatteryStateChanged(state);
                                }
                            });
                }
            }, POST_DELAY);
        }
    }

    private class ChangeableNetworkState extends NetworkStateReceiver {

        ChangeableNetworkState(Context context) {
            super(context);
        }

        @Override
        protected void onNetworkStateChanged(final NetworkState networkState) {
            Locator.from(mContext).locate(PrefetcherManager.class)
                    .dispatchStateChangeEvent(new PrefetcherManager.ChangeStateEvent() {
                        @Override
                        public void perform(Prefetcher prefetcher) {
                            prefetcher.onNetworkStateChanged(networkState);
                        }
                    });
        }
    }

    /**
     * Integer codes travel inside the sync Bundle. Codes missing from this table, such as 102, map
     * to null in fromInt.
     */
    public enum PrefetcherEvent {
        PUSH(100),
        CHECK_NEW(101),
        BECAME_ACTIVE(104),
        FOLDER_CHANGED(105),
        MAIL_BODY_LOADED(106),
        CANCEL(107),
        THREAD_LOADED(108),
        LOGOUT(109),
        MANUAL_SYNC(110),
        SNIPPETS_PREFETCH(111),
        CONNECTION_QUALITY_CHANGED(112);

        final int mValue;

        PrefetcherEvent(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Nullable
        public static PrefetcherEvent fromInt(int type) {
            PrefetcherEvent prefetcherEvent;
            switch (type) {
                case 100:
                    prefetcherEvent = PUSH;
                    break;
                case 101:
                    prefetcherEvent = CHECK_NEW;
                    break;
                case 104:
                    prefetcherEvent = BECAME_ACTIVE;
                    break;
                case 105:
                    prefetcherEvent = FOLDER_CHANGED;
                    break;
                case 106:
                    prefetcherEvent = MAIL_BODY_LOADED;
                    break;
                case 107:
                    prefetcherEvent = CANCEL;
                    break;
                case 108:
                    prefetcherEvent = THREAD_LOADED;
                    break;
                case 109:
                    prefetcherEvent = LOGOUT;
                    break;
                case 110:
                    prefetcherEvent = MANUAL_SYNC;
                    break;
                case 111:
                    prefetcherEvent = SNIPPETS_PREFETCH;
                    break;
                case 112:
                    prefetcherEvent = CONNECTION_QUALITY_CHANGED;
                    break;
                default:
                    prefetcherEvent = null;
                    LOG.e("error value = " + String.valueOf(type));
                    break;
            }
            return prefetcherEvent;
        }

        /**
         * Builds a new SyncEvent for this constant, bound to the given prefetcher, account and
         * bundle. Each current constant has its own case, so the default throws only if a constant
         * is added without a matching case.
         */
        public SyncEvent getEventHandler(Prefetcher prefetcher, Account account, Bundle bundle) {
            SyncEvent eventHandler;
            switch (this) {
                case PUSH:
                    eventHandler = new NewMailPushEvent(account, prefetcher, bundle);
                    break;
                case CHECK_NEW:
                    eventHandler = new CheckNewHandler(account, prefetcher, bundle);
                    break;
                case MAIL_BODY_LOADED:
                    eventHandler = new MailBodyLoadedHandler(account, prefetcher, bundle);
                    break;
                case BECAME_ACTIVE:
                    eventHandler = new BecameActiveHandler(account, prefetcher, bundle);
                    break;
                case FOLDER_CHANGED:
                    eventHandler = new FolderChangedHandler(account, prefetcher, bundle);
                    break;
                case CANCEL:
                    eventHandler = new CancelHandler(account, prefetcher, bundle);
                    break;
                case THREAD_LOADED:
                    eventHandler = new ThreadOpenedSyncCommand(account, prefetcher, bundle);
                    break;
                case LOGOUT:
                    eventHandler = new LogoutSyncEvent(account, prefetcher, bundle);
                    break;
                case MANUAL_SYNC:
                    eventHandler = new ManualSyncEvent(account, prefetcher, bundle);
                    break;
                case SNIPPETS_PREFETCH:
                    eventHandler = new MessagesOnScreenEvent(account, prefetcher, bundle);
                    break;
                case CONNECTION_QUALITY_CHANGED:
                    eventHandler = new ConnectionQualityHandler(account, prefetcher, bundle);
                    break;
                default:
                    throw new IllegalArgumentException("unknow event type");
            }
            return eventHandler;
        }
    }

}
