// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
// show() starts the activity answering "com.google.android.gms.ads.SHOW_INTERSTITIAL" in the app
// (an AdActivity), which shows the ad until the user closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class InterstitialAd {
    public static final String ACTION_SHOW = "com.google.android.gms.ads.SHOW_INTERSTITIAL";

    private static InterstitialAd sShowing;

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private JSONObject mAd;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mAd != null;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        // The AdRequest argument is ignored in this stub, while the real SDK sends its targeting
        // and test-device settings with the request.
        AdSource.load(mContext, mAdUnitId, new AdSource.Callback() {
            @Override
            public void onLoaded(JSONObject ad) {
                mLoading = false;
                mAd = ad;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                mLoading = false;
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void show() {
        if (mAd == null) {
            return;
        }
        synchronized (InterstitialAd.class) {
            sShowing = this;
        }
        mContext.startActivity(new Intent(ACTION_SHOW).setPackage(mContext.getPackageName())
                .addFlags(mContext instanceof android.app.Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static synchronized InterstitialAd takeShowing() {
        InterstitialAd ad = sShowing;
        sShowing = null;
        return ad;
    }

    JSONObject getAd() {
        return mAd;
    }

    void onOpened() {
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }

    void onClosed() {
        mAd = null;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    void onLeftApplication() {
        if (mAdListener != null) {
            mAdListener.onAdLeftApplication();
        }
    }
}
