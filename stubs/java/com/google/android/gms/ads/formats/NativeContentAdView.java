// Stand-in for Google Mobile Ads' native ad formats (not served by a registry): an ad made from the
// JSON the mail-server stand-in gives (see com.google.android.gms.ads.AdSource).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        addAssetView(view);
    }
}
