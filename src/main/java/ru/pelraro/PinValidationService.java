/*
 * Tracks whether the app's PIN is currently valid across foreground and background transitions.
 * Validating the PIN starts a timer that stores the elapsed-realtime timestamp in shared
 * preferences every 30 seconds. Going to the background stores it once more and arms a one-shot
 * timer that clears validity after the configured timeout. Coming back to the foreground compares
 * the stored timestamp with the clock to decide whether the PIN is still valid, and createListener
 * adapts both transitions to the lifecycle handler.
 */
package ru.pelraro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.lifecycle.ApplicationLifecycleHandler;

public class PinValidationService {

    private Context context;
    private RealtimeClock clock;
    /**
     * Volatile because timer threads clear it while lifecycle callbacks read and set it.
     */
    private volatile boolean pinValidated;

    /**
     * At most one of the two timers is live at a time, since each place that starts one cancels
     * both first.
     */
    private Timer saveTimer;
    private Timer expiryTimer;

    public PinValidationService(Context context) {
        this.context = context.getApplicationContext();
        clock = new RealtimeClock();
    }

    public ForegroundListener createListener() {
        return new ForegroundListener();
    }

    /**
     * The PIN stays valid only if the timeout is not IMMEDIATELY and now lies within [last, last +
     * timeout]; elapsed < last catches a reboot, since elapsedRealtime restarts from zero at boot.
     * Example with MIN1 and last = 100000 ms: now 150000 keeps it valid and restarts the save
     * timer, while now 170000 is past 160000 and invalidates it.
     */
    public void onAppForeground() {
        PinExpiredTimeout timeout = getPinTimeout(context);
        long lastEnteredTime = getLastEnteredTime(context);
        long elapsed = clock.elapsedRealtime();
        if (timeout == PinExpiredTimeout.IMMEDIATELY || elapsed < lastEnteredTime || elapsed > lastEnteredTime + timeout.getTimeout()) {
            pinValidated = false;
        } else {
            validatePin();
        }
    }

    public boolean isPinValid() {
        return pinValidated;
    }

    /**
     * Also called on foreground when still within the timeout, which refreshes the stored time
     * right away because the save timer first fires with no delay.
     */
    public void validatePin() {
        pinValidated = true;
        startSaveTimer();
    }

    private void startSaveTimer() {
        cancelTimers();
        saveTimer = new Timer();
        // First run immediately, then every 30 seconds, on the Timer's own thread.
        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveLastEnteredTime(context, clock.elapsedRealtime());
            }
        }, 0, TimeUnit.SECONDS.toMillis(30));
    }

    /**
     * Saves the time immediately rather than waiting for the save timer, so the foreground check
     * measures from the moment of leaving. The expiry timer then clears validity in memory after
     * the timeout while the process lives on; IMMEDIATELY gives a delay of 0.
     */
    public void onAppBackground() {
        cancelTimers();
        if (isPinValid()) {
            saveLastEnteredTime(context, clock.elapsedRealtime());
            expiryTimer = new Timer();
            expiryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pinValidated = false;
                }
            }, getPinTimeout(context).getTimeout());
        }
    }

    /**
     * Cancelling a java.util.Timer also ends its thread; each field is nulled so a later call does
     * not cancel it again.
     */
    private void cancelTimers() {
        if (saveTimer != null) {
            saveTimer.cancel();
            saveTimer = null;
        }
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    /**
     * Defaults to MIN1 when no name, or a name that matches no constant, is stored.
     */
    public static PinExpiredTimeout getPinTimeout(Context context) {
        PinExpiredTimeout pinTimeout = PinExpiredTimeout.MIN1;
        String timeout = CommonDataManager.from(context).getPinStorage().getTimeoutName();
        if (timeout != null) {
            try {
                pinTimeout = PinExpiredTimeout.valueOf(timeout);
            } catch (IllegalArgumentException e) {
                // An unknown stored name keeps the default.
            }
        }
        return pinTimeout;
    }

    public static long getLastEnteredTime(Context context) {
        // Returns -99 when no time has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("app_protection_pin_last_entered_time", -99L);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public static void saveLastEnteredTime(Context context, long time) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putLong("app_protection_pin_last_entered_time", time);
        edit.apply();
    }

    /**
     * Each constant pairs a label resource with its timeout in milliseconds; the constant's name
     * is what the PIN storage keeps, as read back by getPinTimeout.
     */
    public enum PinExpiredTimeout {

        IMMEDIATELY(R.string.lock_immediately, 0L),
        MIN1(R.string.lock_1min, TimeUnit.MINUTES.toMillis(1)),
        MIN5(R.string.lock_5min, TimeUnit.MINUTES.toMillis(5)),
        MIN15(R.string.lock_15min, TimeUnit.MINUTES.toMillis(15)),
        MIN30(R.string.lock_30min, TimeUnit.MINUTES.toMillis(30));

        private final int mStringId;
        private final long mTimeout;

        PinExpiredTimeout(int stringId, long timeout) {
            mStringId = stringId;
            mTimeout = timeout;
        }

        /**
         * Inserts the lower-cased label into the summary format string.
         */
        public String getSummary(Context context) {
            return context.getString(R.string.pin_lock_timeout_summary, context.getString(mStringId).toLowerCase());
        }

        public long getTimeout() {
            return mTimeout;
        }
    }

    /**
     * Milliseconds since boot, including deep sleep, so the value does not move when the wall
     * clock is changed.
     */
    public static class RealtimeClock {
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    /**
     * Inner class bound to this service that forwards lifecycle transitions to onAppForeground and
     * onAppBackground.
     */
    public class ForegroundListener implements ApplicationLifecycleHandler.ForegroundListener {

        @Override
        public void onForeground(Activity activity) {
            onAppForeground();
        }

        @Override
        public void onBackground(Activity activity) {
            onAppBackground();
        }
    }
}
