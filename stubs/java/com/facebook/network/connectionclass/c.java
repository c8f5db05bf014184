// Stand-in for the one-letter name the app calls on the served connectionclass library: hands on
// to its DeviceBandwidthSampler (a() = the instance, b() = start sampling, c() = stop sampling).
package com.facebook.network.connectionclass;

public final class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    public void b() {
        DeviceBandwidthSampler.getInstance().startSampling();
    }

    public void c() {
        DeviceBandwidthSampler.getInstance().stopSampling();
    }
}
