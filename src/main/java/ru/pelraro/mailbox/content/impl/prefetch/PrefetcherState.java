/*
 * Base of every prefetch step. The container, data manager and mailbox context are fixed at
 * construction. Subclasses supply the command and their reactions to completion and user activity.
 * The base provides readiness checks and helpers that forward state changes to the container. The
 * container runs one command per state and calls onPrefetchComplete when it ends.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.BatteryStateReceiver;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * One step of the prefetcher: the command it runs for its mailbox context, what follows when the
 * command ends, and how it reacts to the user's activity.
 */
public abstract class PrefetcherState {

    /**
     * The stored value must be a PrefetchAttach constant name. When it is absent, NEVER is used.
     */
    private static final String PREF_PREFETCH_ATTACH = "prefs_key_prefetch_attach";

    private final StateContainer mStateContainer;
    private final CommonDataManager mDataManager;
    private final MailboxContext mMailboxContext;

    public PrefetcherState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        mStateContainer = stateContainer;
        mDataManager = dataManager;
        mMailboxContext = mailboxContext;
    }

    /**
     * The command to run, or null when there is nothing to prefetch.
     */
    @Nullable
    abstract PrefetchCommand createCommand();

    /**
     * Called by the prefetcher both after a command finishes and when createCommand returned null.
     */
    abstract void onPrefetchComplete(MailboxContext mailboxContext);

    abstract void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode);

    abstract void onFolderChanged(MailboxContext mailboxContext, long oldFolderId, StateContainer.Mode mode);

    abstract void onPullToRefresh(MailboxContext mailboxContext, StateContainer.Mode mode);

    /**
     * A state runs while the battery is not low and a network is connected.
     */
    boolean isReady(PrefetcherEnvironment prefetcherEnvironment) {
        // Connection quality is not checked here. For example, battery HIGH with network MOBILE
        // counts as ready.
        return prefetcherEnvironment.getBatteryState() != BatteryStateReceiver.BatteryState.LOW
                && prefetcherEnvironment.getNetworkState() != NetworkStateReceiver.NetworkState.NONE;
    }

    /**
     * Whether the attachment prefetch setting allows it on the current network.
     */
    boolean isPrefetchAttachAllowed() {
        // valueOf throws IllegalArgumentException if the stored string names no constant.
        BaseSettingsActivity.PrefetchAttach setting = BaseSettingsActivity.PrefetchAttach.valueOf(
                PreferenceManager.getDefaultSharedPreferences(mDataManager.getApplicationContext())
                        .getString(PREF_PREFETCH_ATTACH, BaseSettingsActivity.PrefetchAttach.NEVER.name()));
        if (setting == BaseSettingsActivity.PrefetchAttach.NEVER) {
            return false;
        }
        // WIFI allows attachments only when the container reports Wi-Fi, so mobile data gives
        // false. Any value other than NEVER and WIFI allows it on every network.
        return setting != BaseSettingsActivity.PrefetchAttach.WIFI
                || mStateContainer.getNetworkState() == NetworkStateReceiver.NetworkState.WIFI;
    }

    boolean isGoodConnectionQuality(ConnectionQuality connectionQuality) {
        // UNKNOWN, POOR and MODERATE all count as not good.
        return connectionQuality == ConnectionQuality.GOOD || connectionQuality == ConnectionQuality.EXCELLENT;
    }

    void nextState(PrefetcherState prefetcherState) {
        mStateContainer.nextState(prefetcherState);
    }

    void nextState(MailboxContext mailboxContext) {
        mStateContainer.nextState(mailboxContext);
    }

    /**
     * Starts over from the list of the folder, of threads or of mail as the mode says.
     */
    void restartFromList(MailboxContext mailboxContext, StateContainer.Mode mode) {
        // The new state uses this state's container and data manager with the given mailbox
        // context, which may differ from this state's own.
        if (mode == StateContainer.Mode.THREAD) {
            nextState(new ThreadListInFolderState(mStateContainer, mDataManager, mailboxContext));
        } else {
            nextState(new MailListInFolderState(mStateContainer, mDataManager, mailboxContext));
        }
    }

    StateContainer getStateContainer() {
        return mStateContainer;
    }

    CommonDataManager getDataManager() {
        return mDataManager;
    }

    MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public String toString() {
        // Used in the prefetcher's "next state" log line.
        return getClass().getSimpleName() + "{" + mMailboxContext + "}";
    }
}
