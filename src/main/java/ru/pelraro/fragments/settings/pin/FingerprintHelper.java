/*
 * Reports whether fingerprint unlock can be offered: the API level must provide
 * FingerprintManager, the hardware must be present and at least one fingerprint must be enrolled.
 */
package ru.pelraro.fragments.settings.pin;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether the device can unlock with a fingerprint.
 */
public class FingerprintHelper {

    private FingerprintHelper() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("MissingPermission")
    public static boolean isFingerprintAvailable(Context context) {
        // FingerprintManager exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }
}
