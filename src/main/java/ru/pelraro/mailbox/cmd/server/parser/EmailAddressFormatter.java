package ru.pelraro.mailbox.cmd.server.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAddressFormatter {

    /**
     * Преобразует массив адресов из json-формата в строку, удобную для парсинга
     *
     * @param jsonArray адреса в JsonArray-формате
     * @return адреса в виде строки
     * @throws JSONException
     */
    public static String formatAddresses(JSONArray jsonArray) throws JSONException {
        // Produces entries like "Name" <a@b>, joined by commas with no trailing comma; an empty
        // array gives "".
        StringBuilder addresses = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = (JSONObject) jsonArray.get(i);
            // A missing name becomes an empty name, but a missing email throws.
            addresses.append('"').append(formatName(entry.optString("name")))
                    .append("\" <").append(entry.getString("email")).append(">");
            if (i < jsonArray.length() - 1) {
                addresses.append(",");
            }
        }
        return addresses.toString();
    }

    private static String formatName(String name) {
        name = ru.pelraro.utils.StringUtil.normalizeName(name);
        return unquoteName(name);
    }

    /**
     * Убирает кавычки из ника
     *
     * @param name
     * - ник
     * @return ник без кавычек
     */
    private static String unquoteName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Strip surrounding quotes if present
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) // length > 1 guards against a lone quote
            {
                name = name.substring(1, name.length() - 1);
                name = ru.pelraro.utils.StringUtil.unescapeName(name);
            } else {
                name = ru.pelraro.utils.StringUtil.unescapeName(name);
            }
        }
        return name;
    }
}
