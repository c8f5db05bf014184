// Stand-in for Firebase Performance's network monitoring (not served by a registry): hands the
// connection back as it is and counts the connections it was given; nothing leaves the device.
package com.google.firebase.perf.network;

import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public final class FirebasePerfUrlConnection {
    private static final AtomicInteger sInstrumented = new AtomicInteger();

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            sInstrumented.incrementAndGet();
        }
        return connection;
    }

    /**
     * How many connections were instrumented so far.
     */
    public static int getInstrumentedCount() {
        return sInstrumented.get();
    }
}
