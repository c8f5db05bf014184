/*
 * Keeps a five-minute lock on PIN entry in the default shared preferences and shows the screen for
 * it. lock stores the current elapsed-realtime moment under a key the caller chooses, and
 * isAttemptsExceeded reads that moment back to decide whether the window is still open. While
 * shown, the fragment ignores entered PINs and asks a PinScreenHost activity to offer the
 * forgot-PIN action.
 */
package ru.pelraro.fragments.settings.pin;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

/**
 * Shown while the PIN screen is locked after too many wrong PINs; only "forgot PIN" works then.
 */
public class ValidatePinOverflowErrorFragment extends PinFragment {

    /**
     * Length of the lock window in milliseconds, measured on the same elapsed-realtime clock that
     * lock writes.
     */
    static final long LOCK_PERIOD = TimeUnit.MINUTES.toMillis(5);

    public static ValidatePinOverflowErrorFragment newInstance() {
        return new ValidatePinOverflowErrorFragment();
    }

    /**
     * Whether the lock stored under the key still holds (its time is elapsed-realtime based).
     */
    public static boolean isAttemptsExceeded(Context context, String lockTimeKey) {
        // A key that was never written reads as -1, which fails the first test below.
        long lockTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(lockTimeKey, -1);
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime restarts from zero at boot, so a stored moment later than now also
        // counts as unlocked. For example, a lock at 1,000,000 ms holds while now is in
        // [1,000,000, 1,300,000).
        return lockTime >= 0 && now >= lockTime && now < lockTime + LOCK_PERIOD;
    }

    static void lock(Context context, String lockTimeKey) {
        // Overwrites any earlier lock under the same key, so the five minutes always run from the
        // latest call.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lockTimeKey, SystemClock.elapsedRealtime()).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_overflow_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other hosts get no forgot-PIN button; the fragment works without one.
        if (getActivity() instanceof PinScreenHost) {
            ((PinScreenHost) getActivity()).setForgotPinVisible(true);
        }
    }

    /**
     * Left empty so that PINs typed while locked have no effect.
     */
    @Override
    protected void onPinEntered(String pin) {
    }
}
