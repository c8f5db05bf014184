// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings.
package com.my.target.ads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values sent with an ad request: the user's e-mails and custom key/values.
 */
public final class CustomParams {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void setEmails(String[] emails) {
        StringBuilder sb = new StringBuilder();
        for (String email : emails) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(email);
        }
        mParams.put("email", sb.toString());
    }

    public void setCustomParam(String key, String value) {
        mParams.put(key, value);
    }

    public Map<String, String> asMap() {
        return new LinkedHashMap<>(mParams);
    }
}
