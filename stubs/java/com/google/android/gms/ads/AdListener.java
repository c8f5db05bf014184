// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
