// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The builder has no options; Google Mobile Ads' builder also takes keywords, test devices
         * and other targeting.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
