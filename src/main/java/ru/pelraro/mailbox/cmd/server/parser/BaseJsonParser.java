/*
 * Base for JSON parsers: a subclass parses one object. The array form keeps only the objects that
 * pass both accepts and hasEntries, which both default to true.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one kind of server object; an array gives the items this parser accepts, in order.
 */
public abstract class BaseJsonParser<T> {

    public abstract T parse(JSONObject json) throws JSONException;

    /**
     * Every element must be an object, because getJSONObject throws otherwise. Rejected objects
     * are skipped, so the result can be shorter than the array.
     */
    public List<T> parse(JSONArray array) throws JSONException {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (accepts(item) && hasEntries(item)) {
                result.add(parse(item));
            }
        }
        return result;
    }

    /**
     * Gives the same result as parse(JSONArray).
     */
    public List<T> parseList(JSONArray array) throws JSONException {
        return parse(array);
    }

    protected boolean accepts(JSONObject json) {
        return true;
    }

    protected boolean hasEntries(JSONObject json) {
        return true;
    }
}
