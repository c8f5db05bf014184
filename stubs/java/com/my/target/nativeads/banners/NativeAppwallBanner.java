// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings.
package com.my.target.nativeads.banners;

import org.json.JSONObject;

/**
 * One app of the app wall: title, description, icon, the url a click opens, and how it is shown.
 */
public final class NativeAppwallBanner {
    private final String mId;
    private final String mTitle;
    private final String mDescription;
    private final String mUrl;
    private final boolean mRequireCategoryHighlight;
    private final boolean mSubItem;

    public NativeAppwallBanner(JSONObject banner) {
        mId = banner.optString("id");
        mTitle = banner.optString("title");
        mDescription = banner.optString("description");
        mUrl = banner.optString("url", null);
        mRequireCategoryHighlight = banner.optBoolean("highlight");
        mSubItem = banner.optBoolean("sub_item");
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isRequireCategoryHighlight() {
        return mRequireCategoryHighlight;
    }

    public boolean isSubItem() {
        return mSubItem;
    }

    @Override
    public String toString() {
        return "NativeAppwallBanner{" + mId + ", " + mTitle + '}';
    }
}
