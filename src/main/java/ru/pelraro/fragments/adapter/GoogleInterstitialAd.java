/*
 * Shows a Google interstitial ad for a host screen and reports how it goes. The ad unit id comes
 * from the interstitial's current entry. load requests an ad only when none is loading or loaded,
 * and showAd shows it only once it has loaded. A private listener tells the host about loads and
 * failures unless the controller was released, logs the view, error and click events, and releases
 * the controller on close, which also detaches the listener. Each event carries the ad location
 * and source, and it is dropped in exempt contexts or when the location evaluator says to skip.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.InterstitialController;
import ru.pelraro.fragments.mailbox.InterstitialHost;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleInterstitial")
public class GoogleInterstitialAd extends InterstitialController {
    private static final Log LOG = Log.getLog(GoogleInterstitialAd.class);

    private final InterstitialAd interstitialAd;

    public GoogleInterstitialAd(final Context context, Interstitial interstitial, InterstitialHost fragment) {
        super(context, interstitial, fragment);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(GoogleBannerBinder.getPlacementId(interstitial.getCurrent()));
        interstitialAd.setAdListener(new GoogleAdListener());
    }

    @Override
    public void load() {
        // This guards against a second request while one is pending or an ad is ready, so calling
        // load twice in a row sends one request.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder()
                    .build());
        }
    }

    @Override
    @Analytics
    public void showAd() {
        // The view event is tracked only when an ad was loaded and shown.
        if (!interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd.show();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialController.LocationEvaluator evaluator = new InterstitialController.LocationEvaluator();
        // A fresh evaluator is made for each event, and its skip flag is read after it evaluates
        // the load place.
        params.put("adLocation", String.valueOf(evaluator.evaluate(getLoadPlace())));
        boolean skip = evaluator.shouldSkip();
        params.put("adSource", "GOOGLE");
        // exempt contexts and skipped events are not tracked
        if (!(context instanceof AnalyticsExempt) && !skip) {
            AnalyticsTracker.from(context).logEvent("Ad_Interstitial_View", params);
        }
    }

    /**
     * The ads SDK calls into this listener. release sets the ad's listener to null, so these
     * callbacks stop after that.
     */
    private class GoogleAdListener extends AdListener {
        @Analytics
        @Override
        public void onAdFailedToLoad(int errorCode) {
            LOG.d("onAdFailedToLoad " + errorCode);
            super.onAdFailedToLoad(errorCode);
            InterstitialHost mailbox = getHost();
            // The host hears of a failure only while it exists and this controller isn't released.
            // The error event is logged either way.
            if (mailbox != null && !isReleased()) {
                mailbox.onInterstitialFailed();
            }
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            InterstitialController.LocationEvaluator evaluator = new InterstitialController.LocationEvaluator();
            params.put("adLocation", String.valueOf(evaluator.evaluate(getLoadPlace())));
            boolean skip = evaluator.shouldSkip();
            params.put("adSource", "GOOGLE");
            // The SDK's numeric error code is sent as text.
            params.put("errorReason", String.valueOf(errorCode));
            if (!(context instanceof AnalyticsExempt) && !skip) {
                AnalyticsTracker.from(context).logEvent("Ad_Interstitial_Error", params);
            }
        }

        @Override
        public void onAdClosed() {
            LOG.d("onAdClosed");
            super.onAdClosed();
            // Closing releases the controller, which also detaches this listener from the ad.
            release();
        }

        @Override
        public void onAdLeftApplication() {
            LOG.d("onAdLeftApplication");
            super.onAdLeftApplication();
        }

        @Analytics
        @Override
        public void onAdOpened() {
            LOG.d("onAdOpened");
            super.onAdOpened();
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            InterstitialController.LocationEvaluator evaluator = new InterstitialController.LocationEvaluator();
            params.put("adLocation", String.valueOf(evaluator.evaluate(getLoadPlace())));
            boolean skip = evaluator.shouldSkip();
            params.put("adSource", "GOOGLE");
            if (!(context instanceof AnalyticsExempt) && !skip) {
                AnalyticsTracker.from(context).logEvent("Ad_Interstitial_Click_Action", params);
            }
        }

        @Override
        public void onAdLoaded() {
            LOG.d("onAdLoaded");
            super.onAdLoaded();
            InterstitialHost mailbox = getHost();
            // This uses the same guard as for failures, so a released controller doesn't notify
            // its host of a load.
            if (mailbox != null && !isReleased()) {
                mailbox.onInterstitialLoaded();
            }
        }
    }

    @Override
    protected void release() {
        // The parent release runs first, and then the listener is detached so no later callback
        // reaches this controller.
        super.release();
        interstitialAd.setAdListener(null);
    }
}
