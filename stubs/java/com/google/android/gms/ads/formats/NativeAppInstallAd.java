// Stand-in for Google Mobile Ads' native ad formats (not served by a registry): an ad made from the
// JSON the mail-server stand-in gives (see com.google.android.gms.ads.AdSource).
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(JSONObject ad) {
        super(ad);
    }

    public Image getIcon() {
        return image("icon");
    }

    public Double getStarRating() {
        String rating = text("rating");
        try {
            return rating == null ? null : Double.valueOf(rating);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public CharSequence getStore() {
        return text("store");
    }

    public CharSequence getPrice() {
        return text("price");
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
