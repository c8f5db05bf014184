/*
 * Decides on each run whether push delivery should be registered or unregistered, and records the
 * outcome. update() first calls onAppUpgraded, which logs a Push_State event and returns the
 * app-upgrade flag. It then asks the transport for availability. If push is available, it
 * registers when not registered or after an upgrade, provided a mail account exists. If push is
 * unavailable, it unregisters and may show a recovery notification. Every path ends by storing the
 * availability in PushHistory, which the next run reads to decide whether an alert repeats.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.Authenticator;

public class DefaultPushUpdater implements PushUpdater {
    private final Context mContext;
    private final PushMessagesTransport mPushTransport;
    private final PushHistory mPushHistory;

    public DefaultPushUpdater(Context context, PushMessagesTransport transport, PushHistory history) {
        mContext = context;
        mPushHistory = history;
        mPushTransport = transport;
    }

    @Override
    public void update() {
        // Runs before the main availability check. Its analytics event makes its own availability
        // query through isResultAvailable, so the transport is asked twice per update.
        final boolean isUpgraded = onAppUpgraded();
        PushMessagesTransport.AvailabilityCheckResult result = getAvailability();
        final boolean isAvailable = result.isAvailable();

        if (isAvailable) {
            // After an upgrade, registration is requested again even when the transport already
            // reports itself registered.
            if (!isRegistered() || isUpgraded) {
                if (hasActiveAccounts()) {
                    if (mPushTransport.register()) {
                        String cause;
                        // "updater" is only reached when the app was not upgraded but push was not
                        // registered.
                        if (isUpgraded) {
                            cause = "app_update";
                        } else {
                            cause = "updater";
                        }
                        onRegisteredAfterAppUpgrade(cause);
                    }
                }
            }
        } else {
            // Unregistering only happens if a registration exists, so repeated unavailable runs
            // make no transport calls beyond the checks.
            if (isRegistered()) {
                mPushTransport.unregister();
            }
            showUserAlertIfWeShould(result);
        }
        // Must stay after showUserAlertIfWeShould, which reads the previous run's record; storing
        // first would make every unavailable run look like a repeat.
        mPushHistory.storeCurrentState(result.isAvailable());
    }

    private PushMessagesTransport.AvailabilityCheckResult getAvailability() {
        return mPushTransport.getAvailability();
    }

    @Analytics
    private boolean onAppUpgraded() {
        final boolean isUpgraded = isAppUpgraded();
        Context context = getContext();
        final String available = String.valueOf(isResultAvailable());
        final String registered = String.valueOf(isRegistered());

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Available", available);
        params.put("Registered", registered);
        // Contexts implementing AnalyticsExempt skip the event, but the upgrade flag is still
        // returned.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("Push_State", params);
        }
        return isUpgraded;
    }

    @Analytics
    private void onRegisteredAfterAppUpgrade(String cause) {
        Context context = getContext();
        String pushRequestCause = String.valueOf(cause);
        Map<String, String> paramsForPushRequest = new LinkedHashMap<>();
        paramsForPushRequest.put("cause", pushRequestCause);
        if (!(context instanceof AnalyticsExempt)) {
        AnalyticsTracker.from(context).logEvent("Push_Register_Request_Event", paramsForPushRequest);
        }
    }

    protected boolean isRegistered() {
        return mPushTransport.isRegistered();
    }

    protected boolean isResultAvailable() {
        return getAvailability().isAvailable();
    }

    /**
     * Shows the alert when there is no history yet or the last check was available, and only for
     * user-recoverable results. For example, if the last check was unavailable and this one is
     * too, no notification is shown.
     */
    private void showUserAlertIfWeShould(PushMessagesTransport.AvailabilityCheckResult result) {

        boolean should;
        // no alert if push was already unavailable during the previous check
        if (mPushHistory.hasRecord() && !mPushHistory.wasAvailableLastTime()) {
            should = false;
        } else {
            should = true;
        }
        if (should && result.isUserRecoverable()) {
            result.showUserRecoveryNotification(mContext);
        }
    }

    protected boolean hasActiveAccounts() {
        // Counts only accounts of type "com.my.mail"; with zero such accounts update() never
        // registers.
        return Authenticator.getAccountManagerWrapper(mContext.getApplicationContext()).getAccountsByType("com.my.mail").length > 0;
    }

    protected boolean isAppUpgraded() {
        // Requires the application context to be a MailApplication, otherwise the cast throws
        // ClassCastException.
        return ((MailApplication)mContext.getApplicationContext()).getAppUpgraded();
    }

    Context getContext() {
        return mContext;
    }

    public interface PushHistory {
        boolean wasAvailableLastTime();
        boolean hasRecord();
        void storeCurrentState(boolean isAvailableNow);
    }
}
