/*
 * Answers whether the network is connected. It asks NetworkUtils at most once per five-minute
 * window and returns the cached answer in between.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.NetworkUtils;

public class CachedOnlineChecker implements OnlineChecker {
    private static final long CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private final Context appContext;
    private long lastCheckTime;
    private Boolean cachedOnline;

    public CachedOnlineChecker(Context context) {
        appContext = context.getApplicationContext();
        // lastCheckTime starts at 0, so the cache counts as expired here and this first call
        // queries the network.
        cachedOnline = isOnline();
    }

    @Override
    public boolean isOnline() {
        // Example: a query at t=0 ms is reused through t=300000 and refreshed at t=300001, because
        // the age must exceed the interval.
        if (isCacheExpired() || cachedOnline == null) {
            lastCheckTime = System.currentTimeMillis();
            cachedOnline = NetworkUtils.isNetworkConnected(appContext);
        }
        return cachedOnline;
    }

    private boolean isCacheExpired() {
        return System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL;
    }
}
