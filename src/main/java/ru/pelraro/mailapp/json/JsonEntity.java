/*
 * Wraps one JSON object with its dotted location in the configuration and an error listener, and
 * gives subclasses typed readers over its fields. Every reader looks the field up with opt and
 * returns the caller's default when the key is missing or holds JSON null. Otherwise it either
 * casts the value or passes it to wrongType, which reports the field's full path to the listener
 * and hands the default back. List readers first copy the raw array items, then keep only items of
 * the wanted kind and report each one they drop. Nothing is cached: each call reads the JSON again
 * and reports any error again.
 */
package ru.pelraro.mailapp.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;

/**
 * Base of the configuration's JSON entities: each getter reads its field, and a field of the wrong
 * type is reported to the parse error listener and replaced by its default. A missing field takes
 * its default silently.
 */
public abstract class JsonEntity {

    private final JSONObject mJson;
    /**
     * Dotted location of this object, empty at the root; must not be null, since path() calls
     * isEmpty on it.
     */
    private final String mPath;
    /**
     * Must be non-null whenever a field has the wrong type, as wrongType calls it without a check.
     */
    private final DTOConfigurationJsonParser.ParseErrorListener mListener;

    protected JsonEntity(JSONObject json, String path, DTOConfigurationJsonParser.ParseErrorListener listener) {
        // A null object becomes an empty one, so every reader returns its default instead of
        // failing.
        mJson = json == null ? new JSONObject() : json;
        mPath = path;
        mListener = listener;
    }

    protected DTOConfigurationJsonParser.ParseErrorListener getListener() {
        return mListener;
    }

    protected String path(String name) {
        // With path "plates[1]" and name "id" this gives "plates[1].id"; at the root it gives just
        // "id".
        return mPath.isEmpty() ? name : mPath + "." + name;
    }

    /**
     * Returning the default lets a reader report and fall back in one expression. The default's
     * text goes into the message, which is why list readers pass "item skipped" and object()
     * passes "{}".
     */
    private <T> T wrongType(String name, T defaultValue) {
        mListener.onParseError(path(name), "wrong type", "default value used: " + defaultValue);
        return defaultValue;
    }

    protected boolean bool(String name, boolean defaultValue) {
        Object value = mJson.opt(name);
        // opt gives null for a missing key and JSONObject.NULL for an explicit null; both give the
        // default without any report.
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        // Only a JSON boolean passes: the string "true" is reported and gives the default.
        return value instanceof Boolean ? (Boolean) value : wrongType(name, defaultValue);
    }

    protected int integer(String name, int defaultValue) {
        Object value = mJson.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        // Any Number passes and is narrowed by intValue, so 2.9 gives 2 and a value past the int
        // range wraps.
        return value instanceof Number ? ((Number) value).intValue() : wrongType(name, defaultValue);
    }

    protected long longValue(String name, long defaultValue) {
        Object value = mJson.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value instanceof Number ? ((Number) value).longValue() : wrongType(name, defaultValue);
    }

    protected String string(String name, String defaultValue) {
        Object value = mJson.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : wrongType(name, defaultValue);
    }

    /**
     * Missing, null and wrong-typed fields all give a new empty object, so callers can't tell them
     * from {} and test length() instead.
     */
    protected JSONObject object(String name) {
        Object value = mJson.opt(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value != null && value != JSONObject.NULL) {
            wrongType(name, "{}");
        }
        return new JSONObject();
    }

    /**
     * Copies the array items, JSON nulls included, into a new list. A non-array value is reported
     * and gives an immutable empty list, which callers only iterate.
     */
    private List<Object> items(String name) {
        Object value = mJson.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return Collections.emptyList();
        }
        if (!(value instanceof JSONArray)) {
            return wrongType(name, Collections.emptyList());
        }
        JSONArray array = (JSONArray) value;
        List<Object> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.opt(i));
        }
        return result;
    }

    protected List<String> strings(String name) {
        List<String> result = new ArrayList<>();
        for (Object item : items(name)) {
            if (item instanceof String) {
                result.add((String) item);
            } else {
                // Each non-string item, JSON null included, is reported under name plus "[]" and
                // left out, so the list can be shorter than the array.
                wrongType(name + "[]", "item skipped");
            }
        }
        return result;
    }

    protected List<Long> longs(String name) {
        List<Long> result = new ArrayList<>();
        for (Object item : items(name)) {
            if (item instanceof Number) {
                result.add(((Number) item).longValue());
            } else {
                wrongType(name + "[]", "item skipped");
            }
        }
        return result;
    }

    protected List<Integer> ints(String name) {
        List<Integer> result = new ArrayList<>();
        // Reuses longs, so bad items are reported there; each value is then narrowed, e.g.
        // 4294967297 becomes 1.
        for (Long value : longs(name)) {
            result.add(value.intValue());
        }
        return result;
    }

    protected List<JSONObject> objects(String name) {
        List<JSONObject> result = new ArrayList<>();
        for (Object item : items(name)) {
            if (item instanceof JSONObject) {
                result.add((JSONObject) item);
            } else {
                wrongType(name + "[]", "item skipped");
            }
        }
        return result;
    }

    /**
     * Keeps only string values, in the order keys() yields them. A non-string value is reported
     * under path(key), which joins the key to this entity's own path.
     */
    protected Map<String, String> stringMap(JSONObject json) {
        Map<String, String> result = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof String) {
                result.put(key, (String) value);
            } else {
                wrongType(key, "item skipped");
            }
        }
        return result;
    }
}
