/*
 * Keeps named string parameters that copyTo adds into another map, such as an event's parameter
 * map; put with a null value removes the name instead of storing it.
 */
package ru.pelraro.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parameters describing the app's current behaviour (e.g. the configured behaviour name) that are
 * added to every analytics event.
 */
public class BehaviorParams {
    private final Map<String, String> mParams = new ConcurrentHashMap<>();

    public void put(String name, String value) {
        // ConcurrentHashMap takes no null values, so null is turned into a removal.
        if (value == null) {
            mParams.remove(name);
        } else {
            mParams.put(name, value);
        }
    }

    public void copyTo(Map<String, String> target) {
        target.putAll(mParams);
    }
}
