/*
 * Turns raw URL arrays and ad statistics into the URLs to be called. Both methods skip null and
 * empty entries.
 */
package ru.pelraro.mailbox.content;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Builds the tracking URLs to call from advertising statistics.
 */
public class AdvertisingFactory {

    /**
     * One URL entry per distinct non-empty URL, in the given order.
     */
    public Collection<AdvertisingUrl> createCollection(String[] urls) {
        // A LinkedHashSet drops duplicates through AdvertisingUrl.equals, which compares the URL
        // alone, and keeps the order of first sight. For example, {"a", "", "a", "b"} gives a, b.
        Collection<AdvertisingUrl> result = new LinkedHashSet<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                result.add(new AdvertisingUrl(url));
            }
        }
        return result;
    }

    /**
     * The URLs of the statistics of the given action type; a null collection gives none.
     */
    public List<String> getTrackingUrlsByType(Collection<AdsStatistic> statistics, AdsStatistic.ActionType type) {
        List<String> urls = new ArrayList<>();
        if (statistics != null) {
            for (AdsStatistic statistic : statistics) {
                // The statistic URL is read twice; an entry of a matching type with an empty URL
                // is skipped.
                if (statistic.getActionType() == type && !TextUtils.isEmpty(statistic.getStatisticUrl())) {
                    urls.add(statistic.getStatisticUrl());
                }
            }
        }
        return urls;
    }
}
