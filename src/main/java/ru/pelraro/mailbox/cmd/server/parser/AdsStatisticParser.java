/*
 * Turns a JSON object with required "url" and "type" strings into an AdsStatistic. The type string
 * is mapped through ActionType.from. parse only forwards to parseStatistic. A missing key makes
 * getString throw JSONException before any field is set.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AdsStatistic;

public class AdsStatisticParser extends BaseJsonParser {

    @Override
    public Object parse(JSONObject jsonObj) throws JSONException {
        return parseStatistic(jsonObj);
    }

    public AdsStatistic parseStatistic (JSONObject jsonObj) throws JSONException {
        AdsStatistic adsStatistic =  new AdsStatistic();
        final String url = jsonObj.getString("url");
        final String type = jsonObj.getString("type");
        adsStatistic.setActionType(AdsStatistic.ActionType.from(type));
        adsStatistic.setUrl(url);
        return adsStatistic;

    }
}
