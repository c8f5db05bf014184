/*
 * Turns each JSON item into a PushFilterEntity tagged with the filter type fixed at construction,
 * so one instance serves a single filter type.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

public class PushFilterEntityParser extends BaseJsonParser{

    private final PushFilter.Type filterType;

    public PushFilterEntityParser(PushFilter.Type type) {
        filterType =  type;
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseEntity(json);
    }

    public PushFilterEntity parseEntity(JSONObject json) throws JSONException{
        // Id and name are required and throw JSONException when missing. The third constructor
        // argument is always null.
        return new PushFilterEntity(json.getLong("id"), filterType, null, json.getString("name"));
    }
}
