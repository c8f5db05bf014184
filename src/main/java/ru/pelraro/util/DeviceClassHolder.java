/*
 * Holds a process-wide device class that starts at -1 and is set from YearClass. compareAndSet
 * keeps the first value, so later init calls have no effect.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceClassHolder {
    private static final AtomicInteger deviceClass = new AtomicInteger(-1);

    public static int getDeviceClass() {
        return deviceClass.get();
    }

    public static void initDeviceClass(Context context) {
        //FACEBOOK_SPECIFIC
        deviceClass.compareAndSet(-1, com.facebook.device.yearclass.YearClass.get(context));
    }
}
