/*
 * Static lookup of an IMAP server by the domain of a login, in a providers_info JSON string. Every
 * failure (missing input, unknown domain, missing host, bad JSON) ends in null rather than an
 * exception.
 */
package ru.pelraro.mailbox.cmd.imap;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the configuration's "providers_info": an object from mail domain to its IMAP server,
 * {"example.com": {"host": "imap.example.com", "port": 993, "ssl": true}}.
 */
@LogConfig(logLevel = Level.D, logTag = "ProvidersInfo")
final class ProvidersInfo {

    private static final Log LOG = Log.getLog(ProvidersInfo.class);

    private ProvidersInfo() {
    }

    @Nullable
    static ImapProvider find(@Nullable String providersInfo, @Nullable String login) {
        // An empty or null JSON, a null login, or a login without '@' cannot name a domain.
        if (TextUtils.isEmpty(providersInfo) || login == null || login.indexOf('@') < 0) {
            return null;
        }
        String domain = login.substring(login.indexOf('@') + 1).toLowerCase();
        try {
            JSONObject provider = new JSONObject(providersInfo).optJSONObject(domain);
            if (provider == null || TextUtils.isEmpty(provider.optString("host"))) {
                return null;
            }
            // Only host is required. "port" defaults to 993 and "ssl" to true, so {"host":
            // "imap.x.ru"} gives imap.x.ru:993 with SSL.
            return new ImapProvider(provider.getString("host"), provider.optInt("port", 993), provider.optBoolean("ssl", true));
        } catch (JSONException e) {
            // Unparseable JSON is logged and treated like an unknown domain.
            LOG.w("Unable to read providers info", e);
            return null;
        }
    }
}
