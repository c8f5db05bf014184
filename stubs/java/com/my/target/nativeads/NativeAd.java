// Stand-in for the app maker's own ads SDK (never the real one; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/appwall?slot=<slot id>, the host taken from the
// app's "server_scheme"/"server_host" settings.
// NativeAd holds one native ad's banner; registerView makes the given views open its url.
package com.my.target.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public final class NativeAd {
    private final NativePromoBanner mBanner;
    private final String mUrl;

    public NativeAd(NativePromoBanner banner, String url) {
        mBanner = banner;
        mUrl = url;
    }

    public NativePromoBanner getBanner() {
        return mBanner;
    }

    public void registerView(View adView, List<View> clickables) {
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUrl != null) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        for (View view : clickables) {
            view.setOnClickListener(open);
        }
    }
}
