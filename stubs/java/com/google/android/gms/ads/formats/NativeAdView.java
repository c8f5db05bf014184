// Stand-in for Google Mobile Ads' native ad formats (not served by a registry): an ad made from the
// JSON the mail-server stand-in gives (see com.google.android.gms.ads.AdSource).
// NativeAdView: the frame an ad is shown in; a tap on its call-to-action view opens the ad's click url.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private final List<View> mAssetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setImageView(View view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    /**
     * A view showing a part of the ad; tapping it opens the ad.
     */
    protected void addAssetView(View view) {
        if (view != null && !mAssetViews.contains(view)) {
            mAssetViews.add(view);
        }
    }

    public void setNativeAd(final NativeAd ad) {
        OnClickListener open = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ad.getClickUrl();
                if (url != null) {
                    // A tap here only opens the click url; unlike the real SDK, this stub records
                    // no click or impression anywhere.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        for (View view : mAssetViews) {
            view.setOnClickListener(open);
        }
    }
}
