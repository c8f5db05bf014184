// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings; a banner's impression goes there as
// GET <scheme>://<host>/ads/appwall/show?slot=<slot id>&id=<banner id>.
package com.my.target.nativeads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.my.target.ads.CustomParams;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app wall of one slot: load() fetches its banners (on a background thread; the listener is
 * called there), kept for the cache period.
 */
public final class NativeAppwallAd {
    private final int mSlotId;
    private final Context mContext;
    private final CustomParams mCustomParams = new CustomParams();
    private volatile List<NativeAppwallBanner> mBanners = Collections.emptyList();
    private AppwallAdListener mListener;
    private long mCachePeriod;
    private long mLoadedAt = -1;

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);

        void onClick(NativeAppwallBanner banner, NativeAppwallAd ad);

        void onDismissDialog(NativeAppwallAd ad);
    }

    public NativeAppwallAd(int slotId, Context context) {
        mSlotId = slotId;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public void setCachePeriod(long cachePeriodMillis) {
        mCachePeriod = cachePeriodMillis;
    }

    public void setListener(AppwallAdListener listener) {
        mListener = listener;
    }

    public List<NativeAppwallBanner> getBanners() {
        return mBanners;
    }

    public void load() {
        if (mLoadedAt >= 0 && !mBanners.isEmpty() && SystemClock.elapsedRealtime() - mLoadedAt < mCachePeriod) {
            if (mListener != null) {
                mListener.onLoad(this);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    mBanners = fetch();
                    mLoadedAt = SystemClock.elapsedRealtime();
                } catch (IOException | JSONException e) {
                    error = e.toString();
                }
                AppwallAdListener listener = mListener;
                if (listener != null) {
                    if (error == null && !mBanners.isEmpty()) {
                        listener.onLoad(NativeAppwallAd.this);
                    } else {
                        listener.onNoAd(error != null ? error : "no ads", NativeAppwallAd.this);
                    }
                }
            }
        }, "NativeAppwallAd").start();
    }

    public void handleBannerClick(NativeAppwallBanner banner) {
        if (banner.getUrl() != null) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (mListener != null) {
            mListener.onClick(banner, this);
        }
    }

    /**
     * Reports the banner's impression to the server, on a background thread.
     */
    public void handleBannerShow(final NativeAppwallBanner banner) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri.Builder uri = server("ads/appwall/show");
                if (uri == null) {
                    return;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.appendQueryParameter("slot", String.valueOf(mSlotId))
                            .appendQueryParameter("id", banner.getId()).build().toString()).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException ignored) {
                    // the impression is lost, as with no network
                }
            }
        }, "NativeAppwallAd").start();
    }

    private String setting(SharedPreferences preferences, String key, String defaultName) {
        String value = preferences.getString(key, null);
        if (value == null) {
            int id = mContext.getResources().getIdentifier(defaultName, "string", mContext.getPackageName());
            value = id != 0 ? mContext.getString(id) : null;
        }
        return value;
    }

    /**
     * The path on the server the app is pointed at; null when it names none.
     */
    private Uri.Builder server(String path) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String scheme = setting(preferences, "server_scheme", "server_default_scheme");
        String host = setting(preferences, "server_host", "server_default_host");
        if (scheme == null || host == null) {
            return null;
        }
        return new Uri.Builder().scheme(scheme).encodedAuthority(host).appendEncodedPath(path);
    }

    private List<NativeAppwallBanner> fetch() throws IOException, JSONException {
        Uri.Builder uri = server("api/v1/appwall");
        if (uri == null) {
            return Collections.emptyList();
        }
        uri.appendQueryParameter("slot", String.valueOf(mSlotId));
        for (Map.Entry<String, String> param : mCustomParams.asMap().entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Collections.emptyList();
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            input.close();
            JSONArray array = new JSONObject(bytes.toString("UTF-8")).optJSONArray("banners");
            List<NativeAppwallBanner> banners = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                banners.add(new NativeAppwallBanner(array.getJSONObject(i)));
            }
            return banners;
        } finally {
            connection.disconnect();
        }
    }
}
