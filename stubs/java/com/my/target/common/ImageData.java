// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings.
package com.my.target.common;

/**
 * An image of a banner, by url.
 */
public final class ImageData {
    private final String mUrl;

    public ImageData(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
