// Stand-in for Google Mobile Ads (not served by a registry; no real ad network): ads come from the
// mail-server stand-in, GET <scheme>://<host>/api/v1/network_ads?placement=<ad unit id>, the host
// taken from the app's "server_scheme"/"server_host" settings.
// AdActivity shows the interstitial being shown: its headline, body and a button that opens the
// ad's click url; back closes it. onAdOpened/onAdClosed tell a subclass.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdActivity extends Activity {
    private InterstitialAd mInterstitial;

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitial = InterstitialAd.takeShowing();
        if (mInterstitial == null || mInterstitial.getAd() == null) {
            finish();
            return;
        }
        final JSONObject ad = mInterstitial.getAd();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(this);
        headline.setText(ad.optString("headline"));
        TextView body = new TextView(this);
        body.setText(ad.optString("body"));
        Button action = new Button(this);
        action.setText(ad.optString("call_to_action", "Open"));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ad.optString("click_url", null);
                if (url != null) {
                    mInterstitial.onLeftApplication();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        layout.addView(headline);
        layout.addView(body);
        layout.addView(action);
        setContentView(layout);
        mInterstitial.onOpened();
        onAdOpened();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (mInterstitial != null) {
            mInterstitial.onClosed();
            mInterstitial = null;
            onAdClosed();
        }
        if (!isFinishing()) {
            finish();
        }
    }
}
