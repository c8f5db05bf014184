/*
 * Static helpers for reading with org.json. Each opt method returns the fallback for a null
 * container or a missing or JSON-null entry. Otherwise it lets org.json convert the value, which
 * also gives the fallback when conversion fails. toJsonString and parseStringList turn collections
 * into JSON array text and back.
 */
package ru.pelraro.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Lenient readers of JSON values: a missing, null or unconvertible value yields the fallback.
 */
@LogConfig(logLevel = Level.D, logTag = "JsonUtils")
public final class JsonUtils {
    private static final Log LOG = Log.getLog(JsonUtils.class);

    private JsonUtils() {
    }

    public static String optString(JSONObject obj, String name, String fallback) {
        // isNull is true for a missing name as well as for JSON null, so both give the fallback
        // rather than a converted value.
        if (obj == null || obj.isNull(name)) {
            return fallback;
        }
        return obj.optString(name, fallback);
    }

    public static String optString(JSONArray array, int index, String fallback) {
        // An index past the end also counts as null here.
        if (array == null || array.isNull(index)) {
            return fallback;
        }
        return array.optString(index, fallback);
    }

    public static int optInt(JSONObject obj, String name, int fallback) {
        // org.json converts numeric strings: {"n":"12"} gives 12, while {"n":"x"} gives the
        // fallback.
        return obj == null || obj.isNull(name) ? fallback : obj.optInt(name, fallback);
    }

    public static int optInt(JSONArray array, int index, int fallback) {
        return array == null || array.isNull(index) ? fallback : array.optInt(index, fallback);
    }

    public static long optLong(JSONObject obj, String name, long fallback) {
        return obj == null || obj.isNull(name) ? fallback : obj.optLong(name, fallback);
    }

    public static long optLong(JSONArray array, int index, long fallback) {
        return array == null || array.isNull(index) ? fallback : array.optLong(index, fallback);
    }

    public static double optDouble(JSONObject obj, String name, double fallback) {
        return obj == null || obj.isNull(name) ? fallback : obj.optDouble(name, fallback);
    }

    public static JSONArray optJsonArray(JSONObject obj, String name) {
        // Null when obj is null, or when the value is missing or is not an array.
        return obj == null ? null : obj.optJSONArray(name);
    }

    public static String toJsonString(Collection<?> values) {
        // Elements appear in the collection's iteration order.
        return new JSONArray(values).toString();
    }

    /**
     * Parses a JSON array of strings into a new list; an unparseable text gives an empty list.
     */
    public static List<String> parseStringList(String json) {
        // A new list is made on every call, so callers may change it.
        List<String> result = new ArrayList<>();
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A failure partway through keeps the elements already read, so the result can be
                // a prefix of the array rather than empty.
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
            LOG.e("Cannot parse string list " + json, e);
        }
        return result;
    }
}
