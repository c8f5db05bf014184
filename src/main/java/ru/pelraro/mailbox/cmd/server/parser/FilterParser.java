/*
 * Turns one server filter object into a Filter for the account given at construction. The id and
 * folder are required, the other fields fall back to defaults, and conditions become
 * FilterCondition items in array order.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.util.JsonUtils;

/**
 * Reads a mail filter: "id", "enabled", "folder", "folder_name", "mark_read", "order" and its
 * "conditions" ({"name", "value"}, e.g. a sender).
 */
public class FilterParser extends BaseJsonParser<Filter> {

    private final String accountName;

    public FilterParser(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public Filter parse(JSONObject json) throws JSONException {
        Filter filter = new Filter();
        // A missing "id" or "folder" throws JSONException, which also fails a whole array parse in
        // BaseJsonParser.
        filter.setId(json.getString("id"));
        filter.setAccountName(accountName);
        // A filter without "enabled" counts as enabled. Without "mark_read" it does not mark
        // messages read, and without "order" its order index is 0.
        filter.setEnabled(json.optBoolean("enabled", true));
        filter.setDestFolder(json.getLong("folder"));
        filter.setDestFolderName(JsonUtils.optString(json, "folder_name", ""));
        filter.setMarkRead(json.optBoolean("mark_read", false));
        filter.setOrderIndex(json.optInt("order", 0));
        List<FilterCondition> conditions = new ArrayList<>();
        JSONArray array = json.optJSONArray("conditions");
        // A missing "conditions" array leaves an empty list; every condition needs both "name" and
        // "value", or getString throws.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject condition = array.getJSONObject(i);
            conditions.add(new FilterCondition(condition.getString("name"), condition.getString("value")));
        }
        filter.setConditions(conditions);
        return filter;
    }
}
