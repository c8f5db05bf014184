/*
 * Hands out wake lock handles for one tag, either a real partial wake lock or a no-op. A handle is
 * created for each use, acquired before the work and released after it. Because release first
 * checks isHeld, repeated releases and the release in finalize leave the lock unheld without
 * error.
 */
package ru.pelraro.mailapp.service.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;

public class WakeLockProvider {

    private final boolean useWakeLock;
    private final String wakeLockTag;

    public WakeLockProvider(boolean useWakeLock, String tag) {
        this.useWakeLock = useWakeLock;
        // For example, the tag "Worker" becomes "Worker_wake_lock_tag".
        this.wakeLockTag = tag + "_wake_lock_tag";
    }

    @NonNull
    public WakeLockHandle create(Context context) {
        if (useWakeLock) {
            final PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (manager != null) {
                final PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                return new PowerWakeLockHandle(wakeLock);
            }
        }
        // Reached when wake locks are disabled or the power service is unavailable, so callers
        // never need a null check.
        return new NoOpWakeLockHandle();
    }

    public interface WakeLockHandle {
        void acquire();
        void release();
    }

    public static class NoOpWakeLockHandle implements WakeLockHandle {

        @Override
        public void acquire() {
            //nothing
        }

        @Override
        public void release() {
            //nothing
        }
    }

    public static class PowerWakeLockHandle implements WakeLockHandle {

        public final PowerManager.WakeLock wakeLock;

        public PowerWakeLockHandle(PowerManager.WakeLock wakeLock) {
            this.wakeLock = wakeLock;
        }

        @SuppressLint("WakelockTimeout")
        @Override
        public void acquire() {
            synchronized (wakeLock) {
                // The lock is acquired without a timeout, hence the lint suppression, and it stays
                // held until release. Callers must therefore release it in a finally block, as
                // BackgroundService does.
                wakeLock.acquire();
            }
        }

        @Override
        public void release() {
            releaseIfHeld();
        }

        @Override
        protected void finalize() throws Throwable {
            // If a handle is dropped without being released, its lock is freed when the handle is
            // finalized.
            releaseIfHeld();
            super.finalize();
        }

        private void releaseIfHeld() {
            // Synchronizing on the lock makes the held check and the release a single step, so two
            // concurrent releases cannot both call release.
            synchronized (wakeLock) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }

    }

}
