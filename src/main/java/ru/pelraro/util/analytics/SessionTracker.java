/*
 * Accumulates per-session counters and reports them as one analytics event. The counters are a
 * UI-shown flag, errors seen, crashes, and received and sent byte totals for three kinds of
 * traffic. They start in an in-memory Bundle. The first flushToPreferences call switches to
 * SharedPreferences, reports whatever those preferences already hold as a user or background
 * session, and then overwrites them with the in-memory values, so later writes persist. Every
 * public accessor synchronizes on the tracker. A wrapped uncaught-exception handler flushes and
 * counts a crash before passing the exception on.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.utils.Locator;

public class SessionTracker {

    /**
     * These keys are shared by both storage kinds and by copyFrom; any new counter needs a key
     * here and a line in copyFrom.
     */
    private static final String KEY_WAS_IN_UI = "was_in_ui";
    private static final String KEY_ERRORS_SEEN_BY_USER = "errors_seen_by_user";
    private static final String KEY_APP_CRASHED = "app_crashed";
    private static final String KEY_API_RX = "api_rx";
    private static final String KEY_API_TX = "api_tx";
    private static final String KEY_AD_SLOT_RX = "ad_slot_rx";
    private static final String KEY_AD_SLOT_TX = "ad_slot_tx";
    private static final String KEY_AD_LINK_RX = "ad_link_rx";
    private static final String KEY_AD_LINK_TX = "ad_link_tx";

    @NonNull
    private final Context context;
    /**
     * Starts in memory and is replaced once by preference storage in flushToPreferences; nothing
     * switches it back.
     */
    private SessionStorage storage = new SessionStorage.MemorySessionStorage();

    public SessionTracker(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns the instance registered with the Locator for this context.
     */
    public static SessionTracker from(@NonNull Context context) {
        return Locator.from(context).locate(SessionTracker.class);
    }

    public synchronized boolean wasInUi() {
        return storage.getBoolean(KEY_WAS_IN_UI);
    }

    public synchronized void setWasInUi() {
        storage.putBoolean(KEY_WAS_IN_UI, true);
    }

    public synchronized int getErrorsSeen() {
        return storage.getInt(KEY_ERRORS_SEEN_BY_USER);
    }

    public synchronized void incrementErrorsSeen() {
        storeIntAdd(KEY_ERRORS_SEEN_BY_USER, 1);
    }

    public synchronized int getAppCrashed() {
        return storage.getInt(KEY_APP_CRASHED);
    }

    /**
     * The method is not synchronized as a whole: flushToPreferences takes the lock itself, and the
     * increment then takes it again. Because the flush comes first, the crash count is written to
     * SharedPreferences.
     */
    public void recordCrash() {
        flushToPreferences();
        synchronized (this) {
            storeIntAdd(KEY_APP_CRASHED, 1);
        }
    }

    public synchronized long getApiRx() {
        return storage.getLong(KEY_API_RX);
    }

    public synchronized long getApiTx() {
        return storage.getLong(KEY_API_TX);
    }

    public synchronized void addApiTx(long toAdd) {
        storeLongAdd(KEY_API_TX, toAdd);
    }

    public synchronized void addApiRx(long toAdd) {
        storeLongAdd(KEY_API_RX, toAdd);
    }

    public synchronized long getAdSlotRx() {
        return storage.getLong(KEY_AD_SLOT_RX);
    }

    public synchronized long getAdSlotTx() {
        return storage.getLong(KEY_AD_SLOT_TX);
    }

    public synchronized void addAdSlotTx(long toAdd) {
        storeLongAdd(KEY_AD_SLOT_TX, toAdd);
    }

    public synchronized void addAdSlotRx(long toAdd) {
        storeLongAdd(KEY_AD_SLOT_RX, toAdd);
    }

    public synchronized long getAdLinkRx() {
        return storage.getLong(KEY_AD_LINK_RX);
    }

    public synchronized long getAdLinkTx() {
        return storage.getLong(KEY_AD_LINK_TX);
    }

    public synchronized void addAdLinkTx(long toAdd) {
        storeLongAdd(KEY_AD_LINK_TX, toAdd);
    }

    public synchronized void addAdLinkRx(long toAdd) {
        storeLongAdd(KEY_AD_LINK_RX, toAdd);
    }

    /**
     * A read-modify-write step; every caller holds the tracker lock, so concurrent adds are not
     * lost. Long addition wraps on overflow.
     */
    private void storeLongAdd(String key, long toAdd) {
        long value = storage.getLong(key);
        storage.putLong(key, value + toAdd);
    }

    private void storeIntAdd(String key, int toAdd) {
        int value = storage.getInt(key);
        storage.putInt(key, value+toAdd);
    }

    public synchronized void flushToPreferences() {
        // Only the first call does anything, because afterwards the storage is no longer the
        // memory type.
        if (storage instanceof SessionStorage.MemorySessionStorage) {
            SessionStorage oldStorage = storage;
            // The storage is switched before the checks below. That means hasSessionData and the
            // getters read the values already in SharedPreferences, not the in-memory counters.
            storage = new SessionStorage.PreferencesSessionStorage(context);
            // Nothing is reported when every counter in preferences is zero, for example when
            // nothing was saved there before.
            if (hasSessionData()) {
                if (wasInUi()) {
                    // Calling the synchronized getters here is fine, because Java monitors are
                    // reentrant and this thread already holds the lock.
                    reportUserSession(context,
                            getErrorsSeen(), getAppCrashed(), getApiRx(), getApiTx(), getAdSlotRx(),
                            getAdSlotTx(), getAdLinkRx(), getAdLinkTx());
                } else {
                    reportBackgroundSession(context, getErrorsSeen(), getAppCrashed(),
                            getApiRx(), getApiTx(), getAdSlotRx(), getAdSlotTx(), getAdLinkRx(),
                            getAdLinkTx());
                }
            }
            // The in-memory counters then replace the preference values that were just reported;
            // the write goes through apply.
            storage.copyFrom(oldStorage);
        }
    }

    /**
     * True if any counter is non-zero; the UI flag alone does not count as session data.
     */
    private boolean hasSessionData() {
        return getApiTx() != 0 ||
                getApiRx() != 0 ||
                getAdSlotTx() != 0 ||
                getAdSlotRx() != 0 ||
                getAdLinkRx() != 0 ||
                getAdLinkTx() != 0 ||
                getAppCrashed() != 0 ||
                getErrorsSeen() != 0;
    }

    /**
     * The returned handler counts the crash and then forwards the same thread and throwable to
     * oldHandler.
     */
    public Thread.UncaughtExceptionHandler wrapUncaughtHandler(@NonNull Thread.UncaughtExceptionHandler oldHandler) {
        return new SessionCrashHandler(oldHandler);
    }

    /**
     * Builds the event with its keys in a fixed insertion order. Error and crash counts are sent
     * as plain numbers, and traffic totals are sent as bucket labels. The event is skipped for an
     * AnalyticsExempt context or when any formatter reports invalid input.
     */
    @Analytics
    private void reportUserSession(Context context, int errorsSeenByUser, int appCrashed,
                                   Long apiRx, Long apiTx, Long adSlotRx, Long adSlotTx,
                                   Long adLinkRx, Long adLinkTx) {
        Map<String, String> nameValuePairs = new LinkedHashMap<>();
        nameValuePairs.put("errors_count", String.valueOf(errorsSeenByUser));
        nameValuePairs.put("app_crashes", String.valueOf(appCrashed));
        TrafficBucketFormatter apiRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("api_rx", String.valueOf(apiRxFormatter.formatRange(apiRx)));
        boolean invalidSeen = apiRxFormatter.isInvalid();
        TrafficBucketFormatter apiTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("api_tx", String.valueOf(apiTxFormatter.formatRange(apiTx)));
        invalidSeen = invalidSeen || apiTxFormatter.isInvalid();

        TrafficBucketFormatter adSlotRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_slot_rx", String.valueOf(adSlotRxFormatter.formatRange(adSlotRx)));
        invalidSeen = invalidSeen || adSlotRxFormatter.isInvalid();

        TrafficBucketFormatter adSlotTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_slot_tx", String.valueOf(adSlotTxFormatter.formatRange(adSlotTx)));
        invalidSeen = invalidSeen || adSlotTxFormatter.isInvalid();

        TrafficBucketFormatter adLinkRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_link_rx", String.valueOf(adLinkRxFormatter.formatRange(adLinkRx)));
        invalidSeen = invalidSeen || adLinkRxFormatter.isInvalid();

        TrafficBucketFormatter adLinkTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_link_tx", String.valueOf(adLinkTxFormatter.formatRange(adLinkTx)));
        invalidSeen = invalidSeen || adLinkTxFormatter.isInvalid();
        if (!(context instanceof AnalyticsExempt)) {
            if (!invalidSeen) {
                AnalyticsTracker.from(context).logEvent("UserSessionComplete_Event_Event", nameValuePairs);
            }
        }
    }

    /**
     * The same as reportUserSession except for the event name, which marks the session as one
     * without UI.
     */
    @Analytics
    private void reportBackgroundSession(Context context, int errorsSeenByUser, int appCrashed,
                                   Long apiRx, Long apiTx, Long adSlotRx, Long adSlotTx,
                                   Long adLinkRx, Long adLinkTx) {
        Map<String, String> nameValuePairs = new LinkedHashMap<>();
        nameValuePairs.put("errors_count", String.valueOf(errorsSeenByUser));
        nameValuePairs.put("app_crashes", String.valueOf(appCrashed));
        TrafficBucketFormatter apiRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("api_rx", String.valueOf(apiRxFormatter.formatRange(apiRx)));
        boolean invalidSeen = apiRxFormatter.isInvalid();
        TrafficBucketFormatter apiTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("api_tx", String.valueOf(apiTxFormatter.formatRange(apiTx)));
        invalidSeen = invalidSeen || apiTxFormatter.isInvalid();

        TrafficBucketFormatter adSlotRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_slot_rx", String.valueOf(adSlotRxFormatter.formatRange(adSlotRx)));
        invalidSeen = invalidSeen || adSlotRxFormatter.isInvalid();

        TrafficBucketFormatter adSlotTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_slot_tx", String.valueOf(adSlotTxFormatter.formatRange(adSlotTx)));
        invalidSeen = invalidSeen || adSlotTxFormatter.isInvalid();

        TrafficBucketFormatter adLinkRxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_link_rx", String.valueOf(adLinkRxFormatter.formatRange(adLinkRx)));
        invalidSeen = invalidSeen || adLinkRxFormatter.isInvalid();

        TrafficBucketFormatter adLinkTxFormatter = new TrafficBucketFormatter();
        nameValuePairs.put("ad_link_tx", String.valueOf(adLinkTxFormatter.formatRange(adLinkTx)));
        invalidSeen = invalidSeen || adLinkTxFormatter.isInvalid();
        if (!(context instanceof AnalyticsExempt)) {
            if (!invalidSeen) {
                AnalyticsTracker.from(context).logEvent("BackgroundSessionComplete_Event_Event", nameValuePairs);
            }
        }
    }

    /**
     * Buckets a byte count into 50 KiB ranges labelled in KiB; zero or a negative value gives "0".
     * For example, 130000 bytes gives 130000/1024 = 126, and 126/50 = 2, so the label is
     * "100-150". Any count of at least 4900*1024 = 5,017,600 bytes reaches bucket 98 and reads ">
     * 5 MB". A null argument throws on unboxing.
     */
    static class TrafficBucketFormatter {
        public String formatRange(Long aLong) {
            String size = "0";
            if (aLong > 0) {
                long divide = (aLong / 1024 / 50);
                if (divide > 97) {
                    size = "> 5 MB";
                } else {
                    long bottomLimit = divide * 50;
                    size = bottomLimit + "-" + (bottomLimit + 50);
                }
            }
            return size;
        }

        /**
         * Always false, so this formatter never keeps a session event from being sent.
         */
        public boolean isInvalid() {
            return false;
        }
    }

    /**
     * A key-value store in which an absent key reads as 0 or false.
     */
    private interface SessionStorage {
        void putInt(String key, int value);
        int getInt(String key);
        void putLong(String key, long value);
        long getLong(String key);
        void putBoolean(String key, boolean value);
        boolean getBoolean(String key);
        void copyFrom(@NonNull SessionStorage oldStorage);

        class PreferencesSessionStorage implements SessionStorage {

            private static final String PREF_NAME = "session_tracker_prefs";
            private final SharedPreferences prefs;

            PreferencesSessionStorage(@NonNull Context context) {
                prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            }

            @Override
            public void putInt(String key, int value) {
                // commit writes synchronously, while the long and boolean puts below use the
                // asynchronous apply.
                prefs.edit().putInt(key, value).commit();
            }

            @Override
            public int getInt(String key) {
                return prefs.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                prefs.edit().putLong(key, value).apply();
            }

            @Override
            public long getLong(String key) {
                return prefs.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                prefs.edit().putBoolean(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key) {
                return prefs.getBoolean(key, false);
            }

            @Override
            public void copyFrom(@NonNull SessionStorage oldStorage) {
                // All keys are written in one editor and applied as a single batch.
                prefs.edit().putBoolean(KEY_WAS_IN_UI, oldStorage.getBoolean(KEY_WAS_IN_UI))
                        .putInt(KEY_ERRORS_SEEN_BY_USER, oldStorage.getInt(KEY_ERRORS_SEEN_BY_USER))
                        .putInt(KEY_APP_CRASHED, oldStorage.getInt(KEY_APP_CRASHED))
                        .putLong(KEY_API_RX, oldStorage.getLong(KEY_API_RX))
                        .putLong(KEY_API_TX, oldStorage.getLong(KEY_API_TX))
                        .putLong(KEY_AD_SLOT_RX, oldStorage.getLong(KEY_AD_SLOT_RX))
                        .putLong(KEY_AD_SLOT_TX, oldStorage.getLong(KEY_AD_SLOT_TX))
                        .putLong(KEY_AD_LINK_RX, oldStorage.getLong(KEY_AD_LINK_RX))
                        .putLong(KEY_AD_LINK_TX, oldStorage.getLong(KEY_AD_LINK_TX))
                .apply();
            }
        }

        class MemorySessionStorage implements SessionStorage {

            /**
             * These values live only in the process and are gone if it dies before a flush.
             */
            private final Bundle values = new Bundle();

            @Override
            public void putInt(String key, int value) {
                values.putInt(key, value);
            }

            @Override
            public int getInt(String key) {
                return values.getInt(key, 0);
            }

            @Override
            public void putLong(String key, long value) {
                values.putLong(key, value);
            }

            @Override
            public long getLong(String key) {
                return values.getLong(key, 0);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                values.putBoolean(key, value);
            }

            @Override
            public boolean getBoolean(String key) {
                return values.getBoolean(key, false);
            }

            @Override
            public void copyFrom(@NonNull SessionStorage oldStorage) {
                // Memory storage is only ever the source of a copy: copyFrom is called only after
                // storage has become preference-backed.
                throw new RuntimeException("Should not sync memory with preferences");
            }
        }
    }

    private class SessionCrashHandler implements Thread.UncaughtExceptionHandler {
        @NonNull
        private final Thread.UncaughtExceptionHandler delegate;

        SessionCrashHandler(@NonNull Thread.UncaughtExceptionHandler oldHandler) {
            delegate = oldHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Recorded first, so the counters and the crash count reach SharedPreferences before
            // the old handler runs, since that handler may end the process.
            recordCrash();

            delegate.uncaughtException(t, e);
        }
    }
}
