/*
 * Holds Detachable objects in memory, keyed by their hashCode, so the integer key can be handed
 * around and later redeemed with remove. All map access goes through a single ReentrantLock. Each
 * entry records when it was stored. A remove that misses sweeps out entries older than ten
 * seconds, so unclaimed objects are dropped only when some lookup fails.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.utils.Locator;

public class DetachableRegistry implements DetachableCache {

    // Entries older than this are evicted on a lookup miss
    private static final long DETACHABLE_TIMEOUT = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

    private long timeoutMillis = DETACHABLE_TIMEOUT;
    private final Map<Integer, DetachableEntry> detachables = new HashMap<>();
    private final Lock lock = new ReentrantLock();

    /**
     * Returns whatever DetachableCache the Locator holds for this context.
     */
    public static DetachableCache getDetachableStore(Context context) {
        return Locator.from(context).locate(DetachableCache.class);
    }

    @Override
    public Integer store(Detachable<?> object) {
        return add(object);
    }

    public Integer add(Detachable<?> entry) {
        try {
            lock.lock();
            // Objects with equal hash codes share a key, and the later store replaces the earlier
            // entry.
            int hashKey = entry.hashCode();
            detachables.put(hashKey, new DetachableEntry(entry));
            return hashKey;
        } finally {
            lock.unlock();
        }
    }

    @Override
    @Nullable
    public Detachable<?> remove(final Integer t) {
        // If the key is not present, expired entries are evicted and null is returned
        try {
            lock.lock();
            if (detachables.containsKey(t)) {
                // A present key is returned even if older than the timeout, since age is checked
                // only during eviction.
                return detachables.remove(t).getDetachable();
            } else {
                evictExpired();
                return null;
            }
        } finally {
            lock.unlock();
        }
    }

    private void evictExpired() {
        final long now = System.currentTimeMillis();
        final Iterator<Map.Entry<Integer, DetachableEntry>> iterator = detachables.entrySet().iterator();
        while (iterator.hasNext()) {
            // Example: an entry stored at 1000 ms is evicted by a miss at 11001 ms (age 10001 >
            // 10000) but kept at 11000.
            final long age = now - iterator.next().getValue().getTimestamp();
            if (age > timeoutMillis) {
                iterator.remove();
            }
        }
    }

    /**
     * Pairs a stored object with the wall-clock time of its insertion, which eviction uses as its
     * age baseline.
     */
    private static class DetachableEntry {
        private final Detachable<?> detachable;
        private final long timestamp;

        private DetachableEntry(final Detachable<?> detachable) {
            this.detachable = detachable;
            this.timestamp = System.currentTimeMillis();
        }

        public Detachable<?> getDetachable() {
            return detachable;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
