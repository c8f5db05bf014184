// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

/**
 * Loads one native ad for an ad unit and hands it to the listener of its kind.
 */
public final class AdLoader {
    private final Builder mBuilder;
    private boolean mLoading;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * The request is ignored, so any targeting it carries has no effect, unlike Google Mobile Ads,
     * which sends it with the ad call.
     */
    public void loadAd(AdRequest request) {
        mLoading = true;
        AdSource.load(mBuilder.mContext, mBuilder.mAdUnitId, new AdSource.Callback() {
            @Override
            public void onLoaded(JSONObject ad) {
                mLoading = false;
                if ("app_install".equals(ad.optString("type")) && mBuilder.mInstallListener != null) {
                    mBuilder.mInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(ad));
                } else if ("content".equals(ad.optString("type")) && mBuilder.mContentListener != null) {
                    mBuilder.mContentListener.onContentAdLoaded(new NativeContentAd(ad));
                } else {
                    onFailed(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                if (mBuilder.mAdListener != null) {
                    mBuilder.mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                mLoading = false;
                if (mBuilder.mAdListener != null) {
                    mBuilder.mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static final class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
