/*
 * Base for a controller that loads and shows one full-screen ad. Subclasses implement load and
 * showAd and reach the application context, the host and the ad's location through the protected
 * getters. The host is held only weakly, so getHost may return null once the host has been
 * collected. destroy and release share mReleased: the first release notifies a still-present host,
 * then clears the reference, so any later release finds no host to notify and getHost returns null
 * from then on.
 */
package ru.pelraro.fragments;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.pelraro.fragments.mailbox.InterstitialHost;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Interstitial;

/**
 * Loads and shows one full-screen ad of an {@link Interstitial} for its host; once released it
 * reports nothing more.
 */
public abstract class InterstitialController {

    private final Context mContext;
    private final Interstitial mInterstitial;
    private final WeakReference<InterstitialHost> mHost;
    private boolean mReleased;

    protected InterstitialController(Context context, Interstitial interstitial, InterstitialHost host) {
        // The application context, so a controller that outlives its screen does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        mInterstitial = interstitial;
        mHost = new WeakReference<>(host);
    }

    public abstract void load();

    public abstract void showAd();

    protected Context getContext() {
        return mContext;
    }

    protected InterstitialHost getHost() {
        return mHost.get();
    }

    protected Advertising.Location getLoadPlace() {
        return mInterstitial.getLocation();
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void destroy() {
        if (!mReleased) {
            release();
        }
    }

    /**
     * Ends this controller; the host hears that the ad is gone.
     */
    protected void release() {
        mReleased = true;
        InterstitialHost host = mHost.get();
        mHost.clear();
        if (host != null) {
            host.onInterstitialClosed();
        }
    }

    /**
     * Names the screen an ad was loaded for in analytics; an ad with no place is not reported.
     */
    public static class LocationEvaluator {

        private boolean mSkip;

        public String evaluate(Advertising.Location location) {
            // shouldSkip reports only the outcome of the most recent evaluate call, so it must be
            // read after evaluate.
            mSkip = location == null;
            return mSkip ? null : location.name();
        }

        public boolean shouldSkip() {
            return mSkip;
        }
    }
}
