package ru.pelraro.utils;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The platform JobScheduler is used from Oreo, where jobs carry their parameters as transient extras.
     */
    public static boolean supportsNativeJobs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * From Oreo on, a background app may not start a service with startService.
     */
    public static boolean canStartServiceDirectly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
