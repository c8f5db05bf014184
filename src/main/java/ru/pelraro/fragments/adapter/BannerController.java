/*
 * Acts as one banner item that hands every call to a separate binder for each ad provider of the
 * banner, always choosing the binder of the banner's current provider. The constructor builds all
 * binders and moves the banner to the first provider whose binder reports itself available. When
 * the current binder fails to load, the banner moves to the next provider and the BannerListener
 * is told, so the host can bind again. When no providers are left, ParentCallbacks hears that the
 * banner closed and an analytics event is logged. Successful loads reach
 * ParentCallbacks.onBannerReady.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

public class BannerController extends BaseAdvertisingBannerItem implements AdLoadListener {

    private BannerListener listener;
    private ParentCallbacks parentCallbacks;

    public interface BannerListener {
        void onBannerSwitched(BannerController banner);
    }

    /**
     * Keyed by provider and filled once in the constructor; currentBinder looks up the banner's
     * current provider here.
     */
    private final Map<AdsProvider, BaseAdvertisingBannerItem> binders = new HashMap<>();

    public BannerController(Context context, @Nullable Activity activity, AdvertisingBanner adBanner, Advertising.Location location) {
        super(context, adBanner, location);
        createBinders(context, activity, adBanner, location);
        advanceToPlayableProvider(adBanner);
    }

    public void setParentCallbacks(ParentCallbacks parentCallbacks) {
        this.parentCallbacks = parentCallbacks;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    private void advanceToPlayableProvider(AdvertisingBanner adBanner) {
        // If no provider is selected yet, moveToNext picks the first one. The loop then skips
        // providers whose binders are unavailable: with A unavailable and B available it ends on
        // B. It stops when moveToNext returns false.
        boolean hasNext = adBanner.getCurrentProvider() == null ? adBanner.moveToNext() : true;
        while (hasNext && !currentBinder().isAvailable()) {
            hasNext = adBanner.moveToNext();
        }
    }

    private void createBinders(Context context, @Nullable Activity activity, AdvertisingBanner adBanner, Advertising.Location location) {
        for (AdsProvider provider : getBanner().getAdsProviders()) {
            // Each binder receives this controller, which implements AdLoadListener, so its load
            // results come back to onAdLoaded and onAdFailed here.
            BaseAdvertisingBannerItem binder = provider.getType().getBinderFactory().createBannerBinder(context, activity, adBanner, location, this);
            binders.put(provider, binder);
        }
    }

    @Override
    protected void bindView() {
        currentBinder().setAdapterListener(getAdapterListener());
        currentBinder().setViewHolder(getViewHolder());
    }

    @Override
    protected void reset() {
        currentBinder().reset();
        super.reset();
    }

    @Override
    protected String getBannerId() {
        return currentBinder().getBannerId();
    }

    @Override
    public boolean isLoaded() {
        return currentBinder().isLoaded();
    }

    private BaseAdvertisingBannerItem currentBinder() {
        AdsProvider currentProvider = getBanner().getCurrentProvider();
        return binders.get(currentProvider);
    }

    @Override
    public void release() {
        super.release();
        currentBinder().release();
    }

    @Override
    public void onAdLoaded() {
        // The binder is bound again only when a view holder is already attached; the parent is
        // notified in either case.
        if (getViewHolder() != null) {
            currentBinder().setAdapterListener(getAdapterListener());
            currentBinder().setViewHolder(getViewHolder());
        }
        notifyParentShown();
    }

    @Override
    public void onAdFailed() {
        if (getViewHolder() != null) {
            reset();
        }
        // Moving the cursor makes currentBinder return the next provider's binder, which the
        // listener then binds.
        boolean hasNext = getBanner().moveToNext();
        if (hasNext) {
            notifyListener();
        } else {
            notifyParentFinished();
            reportSpinnerError();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onBannerSwitched(this);
        }
    }

    private void notifyParentShown() {
        if (parentCallbacks != null) {
            parentCallbacks.onBannerReady();
        }
    }

    private void notifyParentFinished() {
        if (parentCallbacks != null) {
            parentCallbacks.onBannerClosed();
        }
    }

    @Analytics
    private void reportSpinnerError() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // With position 3 the event carries {"position": "3"}; contexts marked AnalyticsExempt log
        // nothing.
        params.put("position", String.valueOf(getPosition()));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("Ad_Spinner_Error", params);
        }
    }

    @Override
    void performClick() {
        currentBinder().performClick();
    }
}
