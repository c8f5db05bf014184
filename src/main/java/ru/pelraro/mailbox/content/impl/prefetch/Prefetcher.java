/*
 * Keeps one current state, a stack of states that were interrupted, and at most one running
 * command. Events either replace the current state, push a new one over it, or are forwarded to
 * the state, which picks its own successor. Every state change goes through setState, which
 * cancels the running command and then tries runIfReady. Battery, network and connection quality
 * changes only retry runIfReady. When a command finishes, the state's onPrefetchComplete usually
 * calls nextState(mailboxContext), which pops the stack.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import ru.pelraro.ConnectionQualityProvider;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.BatteryStateReceiver;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserverImpl;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.Locator;

/**
 * The prefetcher of one account: a state machine whose current state runs one prefetch command at
 * a time, as soon as the battery, the network and the state allow it. Sync events move it from
 * state to state; a state pushed over the current one runs first, then the current one resumes.
 * It is used on the main thread.
 */
@LogConfig(logLevel = Level.D, logTag = "Prefetcher")
public class Prefetcher implements StateContainer {

    private static final Log LOG = Log.getLog(Prefetcher.class);

    private final Context mContext;
    private final CommonDataManager mDataManager;
    /**
     * Used as a stack: push and poll both work at the head, so the most recently interrupted state
     * resumes first.
     */
    private final Deque<PrefetcherState> mPushedStates = new ArrayDeque<>();
    private PrefetcherState mState;
    /**
     * Non-null only while a command is in flight, which keeps to one command at a time.
     */
    private PrefetchCommand mRunningCommand;
    /**
     * Starts at HIGH so prefetching is not blocked before the battery receiver reports.
     */
    private BatteryStateReceiver.BatteryState mBatteryState = BatteryStateReceiver.BatteryState.HIGH;
    /**
     * Read once from ConnectivityManager in the constructor, then kept up to date by
     * onNetworkStateChanged.
     */
    private NetworkStateReceiver.NetworkState mNetworkState;

    public Prefetcher(Context context, CommonDataManager dataManager) {
        mContext = context.getApplicationContext();
        mDataManager = dataManager;
        mNetworkState = readNetworkState();
    }

    public CommonDataManager getDataManager() {
        return mDataManager;
    }

    public void onPush(MailboxContext mailboxContext, NewMailPush push) {
        // Pushed rather than replaced, so the interrupted state continues after the push body is
        // fetched.
        pushState(new PushMailBodyState(this, mDataManager, mailboxContext, push));
    }

    public void onMessagesOnScreen(MailboxContext mailboxContext, List<String> messageIds) {
        pushState(new SnippetsPrefetchState(this, mDataManager, mailboxContext, mContext, messageIds));
    }

    public void onMailBodyLoaded(MailboxContext mailboxContext, String messageId) {
        // Checked before pushing because a pushed state that is not ready stays current and holds
        // back the states below it.
        PrefetcherState attachments = new MailAttachmentsState(this, mDataManager, mailboxContext, messageId);
        if (attachments.isPrefetchAttachAllowed()) {
            pushState(attachments);
        }
    }

    public void onThreadOpened(MailboxContext mailboxContext, String threadId) {
        // Replaces the current state without pushing it, leaving the stack below untouched.
        nextState(new MailListInThreadsInFolderState(this, mDataManager, mailboxContext));
    }

    public void onBecameActive(MailboxContext mailboxContext) {
        // No current state occurs at first use, after onCancel, or after the stack ran empty. In
        // each case prefetching starts at the folder list.
        if (mState == null) {
            startFromList(mailboxContext);
        } else {
            mState.onBecameActive(mailboxContext, getMode(mailboxContext));
        }
    }

    public void onFolderChanged(MailboxContext mailboxContext, long oldFolderId) {
        if (mState == null) {
            startFromList(mailboxContext);
        } else {
            mState.onFolderChanged(mailboxContext, oldFolderId, getMode(mailboxContext));
        }
    }

    public void onManualSync(MailboxContext mailboxContext) {
        if (mState == null) {
            startFromList(mailboxContext);
        } else {
            mState.onPullToRefresh(mailboxContext, getMode(mailboxContext));
        }
    }

    public void onCheckNew(MailboxContext mailboxContext, long checkNewTime) {
        onManualSync(mailboxContext);
    }

    public void onConnectionQualityChanged(MailboxContext mailboxContext, ConnectionQuality connectionQuality) {
        // Only retries a start. A command already running is not touched.
        runIfReady();
    }

    /**
     * Stops the running command and forgets every state.
     */
    public void onCancel(MailboxContext mailboxContext) {
        // The stack is cleared first, so setState(null) leaves nothing to resume. It also cancels
        // the running command.
        mPushedStates.clear();
        setState(null);
    }

    public void onLogout(MailboxContext mailboxContext) {
        onCancel(mailboxContext);
    }

    public void onBatteryStateChanged(BatteryStateReceiver.BatteryState batteryState) {
        mBatteryState = batteryState;
        runIfReady();
    }

    public void onNetworkStateChanged(NetworkStateReceiver.NetworkState networkState) {
        mNetworkState = networkState;
        runIfReady();
    }

    private void startFromList(MailboxContext mailboxContext) {
        nextState(getMode(mailboxContext) == Mode.THREAD
                ? new ThreadListInFolderState(this, mDataManager, mailboxContext)
                : new MailListInFolderState(this, mDataManager, mailboxContext));
    }

    @Override
    public void nextState(PrefetcherState prefetcherState) {
        LOG.d("next state " + prefetcherState);
        setState(prefetcherState);
    }

    /**
     * Resumes the state a pushed one ran over, or stops when there is none.
     */
    @Override
    public void nextState(MailboxContext mailboxContext) {
        // On an empty stack, poll returns null, and nextState(null) cancels the command and goes
        // idle.
        nextState(mPushedStates.poll());
    }

    @Override
    public void pushState(PrefetcherState next) {
        if (mState != null) {
            // The interrupted state's command is cancelled by setState. When the state resumes
            // later, it builds a new command through createCommand.
            mPushedStates.push(mState);
        }
        nextState(next);
    }

    @Override
    public Mode getMode(MailboxContext mailboxContext) {
        // Without a profile the mode is MAIL.
        return mailboxContext.getProfile() != null
                && ThreadPreferenceActivity.isThreadsEnabled(mContext, mailboxContext.getProfile()) ? Mode.THREAD : Mode.MAIL;
    }

    @Override
    public ConnectionQuality getConnectionQuality() {
        ConnectionQualityProvider provider = Locator.from(mContext).locate(ConnectionQualityProvider.class);
        // Without a provider the quality is UNKNOWN, which isGoodConnectionQuality treats as not
        // good.
        return provider == null ? ConnectionQuality.UNKNOWN : provider.getConnectionQuality();
    }

    @Override
    public BatteryStateReceiver.BatteryState getBatteryState() {
        return mBatteryState;
    }

    @Override
    public NetworkStateReceiver.NetworkState getNetworkState() {
        return mNetworkState;
    }

    private void setState(PrefetcherState state) {
        // Cancelled before the swap so a new state never starts while the old command is still
        // counted as running.
        if (mRunningCommand != null) {
            mRunningCommand.cancel();
            mRunningCommand = null;
        }
        mState = state;
        runIfReady();
    }

    private void runIfReady() {
        final PrefetcherState state = mState;
        // Does nothing when idle, busy, or when the state's battery and network checks fail.
        if (state == null || mRunningCommand != null || !state.isReady(this)) {
            return;
        }
        final PrefetchCommand command = state.createCommand();
        if (command == null) {
            // An empty command completes at once. That can set the next state and re-enter
            // runIfReady within this same call.
            state.onPrefetchComplete(state.getMailboxContext());
            return;
        }
        // Set before execution so any runIfReady call before completion returns early.
        mRunningCommand = command;
        command.execute(RequestArbiter.fromContext(mContext))
                .observe(CommandExecutors.mainThread(), new CommandObserverImpl<Object>() {
                    @Override
                    public void onComplete() {
                        // A command replaced meanwhile has already been cancelled.
                        if (mState == state && mRunningCommand == command) {
                            mRunningCommand = null;
                            state.onPrefetchComplete(state.getMailboxContext());
                        }
                    }
                });
    }

    private NetworkStateReceiver.NetworkState readNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity manager, or no connected network, gives NONE, which makes every state
        // not ready.
        if (info == null || !info.isConnected()) {
            return NetworkStateReceiver.NetworkState.NONE;
        }
        // Network types other than Wi-Fi and mobile, such as Ethernet, map to OTHER.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStateReceiver.NetworkState.WIFI
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkStateReceiver.NetworkState.MOBILE
                : NetworkStateReceiver.NetworkState.OTHER;
    }
}
