// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
// AdSource fetches one ad's JSON: type ("app_install" or "content"), headline, body,
// call_to_action, icon, image, store, price, rating, advertiser, click_url, extras (object).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdSource {

    public interface Callback {
        void onLoaded(JSONObject ad);

        void onFailed(int errorCode);
    }

    private AdSource() {
    }

    /**
     * Fetches the ad off the main thread and answers on the main thread.
     */
    public static void load(final Context context, final String adUnitId, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = null;
                int error = AdRequest.ERROR_CODE_NO_FILL;
                try {
                    ad = fetch(context, adUnitId);
                } catch (IOException e) {
                    error = AdRequest.ERROR_CODE_NETWORK_ERROR;
                } catch (JSONException e) {
                    error = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                }
                final JSONObject result = ad;
                final int errorCode = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed(errorCode);
                        }
                    }
                });
            }
        }, "AdSource").start();
    }

    private static String setting(Context context, SharedPreferences preferences, String key, String defaultName) {
        String value = preferences.getString(key, null);
        if (value == null) {
            int id = context.getResources().getIdentifier(defaultName, "string", context.getPackageName());
            value = id != 0 ? context.getString(id) : null;
        }
        return value;
    }

    private static JSONObject fetch(Context context, String adUnitId) throws IOException, JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String scheme = setting(context, preferences, "server_scheme", "server_default_scheme");
        String host = setting(context, preferences, "server_host", "server_default_host");
        if (scheme == null || host == null || adUnitId == null) {
            return null;
        }
        Uri uri = new Uri.Builder().scheme(scheme).encodedAuthority(host).appendEncodedPath("api/v1/network_ads")
                .appendQueryParameter("placement", adUnitId).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            input.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
