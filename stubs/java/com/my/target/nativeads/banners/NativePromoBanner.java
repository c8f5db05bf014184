// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings.
package com.my.target.nativeads.banners;

import com.my.target.common.ImageData;

import org.json.JSONObject;

/**
 * The content of a native ad: texts, rating, icon, image and the url a click opens.
 */
public final class NativePromoBanner {
    private final JSONObject mBanner;

    public NativePromoBanner(JSONObject banner) {
        mBanner = banner;
    }

    public String getTitle() {
        return mBanner.optString("title");
    }

    public String getDescription() {
        return mBanner.optString("description");
    }

    public String getCtaText() {
        return mBanner.optString("cta_text");
    }

    public float getRating() {
        return (float) mBanner.optDouble("rating", 0);
    }

    public ImageData getIcon() {
        return new ImageData(mBanner.optString("icon", null));
    }

    public ImageData getImage() {
        return new ImageData(mBanner.optString("image", null));
    }
}
