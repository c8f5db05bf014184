/*
 * Reports each configuration parse error as the analytics event ConfigParsingError_Event, unless
 * the context is analytics-exempt.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailapp.DTOConfigurationJsonParser;

public class ConfigParsingListener implements DTOConfigurationJsonParser.ParseErrorListener {

    private Context context;

    public ConfigParsingListener(Context context){
        this.context = context;
    }

    @Analytics
    @Override
    public void onParseError(String fieldName, String error, String actionTaken) {

        final Context context = getContext();

        final Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null argument into the text null, so all three keys are always
        // present. The linked map keeps them in insertion order.
        params.put("field_full_name", String.valueOf(fieldName));
        params.put("reason", String.valueOf(error));
        params.put("action_taken", String.valueOf(actionTaken));
        // An exempt context produces no event at all.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ConfigParsingError_Event", params);
        }
    }

    public Context getContext() {
        return context;
    }
}
