/*
 * Manages advertising content and counts screen visits to decide whether banners are shown. Each
 * Screen keeps its visit counter in SharedPreferences under its own key. visitScreen and
 * shouldShowAds take a Screen and the banners content.
 */
package ru.pelraro.mailbox.content;

import android.content.SharedPreferences;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;

public interface AdsManager extends EntityManager<AdvertisingContent<?>, AdvertisingContentInfo> {

    void visitScreen(Screen screen);

    boolean shouldShowAds(Screen screen, BannersContent content);

    AdsLinkTracker tracker(String url);

    AdsTracker<? extends AdsTracker<?>> tracker(List<AdsStatistic> stats);

    AdsTracker<? extends AdsTracker<?>> tracker(Advertising.Location location);

    enum Screen {
        READ_EMAIL("read_email_counter") {
            @Override
            public void visited(SharedPreferences preferences) {
                long previousCount = preferences.getLong(getStorageKey(), 0);
                long currentCount = previousCount + 1;
                // If the counter overflows past Long.MAX_VALUE it becomes negative, so it restarts
                // at 1.
                if (currentCount < 0) {
                    currentCount = 1;
                }
                // apply writes in the background, so a read made right after this may still see
                // the old count.
                preferences.edit().putLong(getStorageKey(), currentCount).apply();
            }

            @Override
            public boolean shouldShow(SharedPreferences preferences, BannersContent content) {
                final long counter = preferences.getLong(getStorageKey(), 0);
                final long frequency = content.getFrequency();
                // With frequency 3, counts 3 and 6 show the banner and counts 4 and 5 do not. A
                // count of 0, meaning never visited, also shows it. A frequency of 0 always shows
                // it and also avoids dividing by zero.
                return frequency == 0 || counter % frequency == 0;
            }
        };


        private String mStorageKey;

        Screen(String key) {
            mStorageKey = key;
        }

        public String getStorageKey() {
            return mStorageKey;
        }

        public abstract void visited(SharedPreferences preferences);

        public abstract boolean shouldShow(SharedPreferences preferences, BannersContent content);

    }
}
