// Stand-in for Google Mobile Ads' native ad formats (not served by a registry): an ad made from the
// JSON the mail-server stand-in gives (see com.google.android.gms.ads.AdSource).
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(JSONObject ad) {
        super(ad);
    }

    public Image getLogo() {
        return image("icon");
    }

    public CharSequence getAdvertiser() {
        return text("advertiser");
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
