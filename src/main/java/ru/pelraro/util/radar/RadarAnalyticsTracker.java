/*
 * Feeds analytics actions into an event queue backed by the shared radar store, and flushes that
 * queue to storage when the tracker is stopped; plain events, account changes and start are
 * ignored.
 */
package ru.pelraro.util.radar;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import ru.pelraro.analytics.AccountType;
import ru.pelraro.analytics.AnalyticsTracker2;
import ru.pelraro.mailbox.arbiter.RequestArbiter;

public class RadarAnalyticsTracker implements AnalyticsTracker2 {

    private final EventQueue queue;

    public RadarAnalyticsTracker(Context context) {
        queue = new EventQueue(RadarEventStoreImpl.getInstance(context.getApplicationContext()), RequestArbiter.fromContext(context));
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
    }

    @Override
    public void logAction(String name, Map<String, String> params) {
        queue.addEvent(toEvent(name, params));
    }

    private RadarEvent toEvent(String name, Map<String, String> params) {
        String account = params.get("account");
        if (!TextUtils.isEmpty(account)) {
            // The caller's map is edited in place and then kept by the event, so the account
            // travels only as its own field; an empty account value is left in the map.
            params.remove("account");
        }
        return new RadarEvent(name, account, params);
    }

    @Override
    public void onAccountChanged(AccountType type, String email) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
        queue.flush();
    }
}
