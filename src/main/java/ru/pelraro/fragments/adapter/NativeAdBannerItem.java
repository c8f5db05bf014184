/*
 * Binds a native ad banner into the shared ad view holder. On each bind it prepares the views,
 * binds the container and then refreshes the banner views. The first refresh also registers view
 * binders and click handlers for the holder types. Clicks on the call-to-action or the avatar run
 * the holder's click handler and then open the provider's track link, either through the ads
 * tracker or in a custom tab, depending on the banner type. The activity is held weakly, and the
 * item context is used when no activity is available.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.pelraro.fragments.adapter.banner.AvatarBannerBinder;
import ru.pelraro.fragments.adapter.banner.AdMarkBinder;
import ru.pelraro.fragments.adapter.banner.CtaBinder;
import ru.pelraro.fragments.adapter.banner.FrameMarginBinder;
import ru.pelraro.mailapp.chrometabs.CustomTabOpener;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class NativeAdBannerItem extends BaseAdvertisingBannerItem {

    /**
     * Set after the first refresh, so binders and click handlers are registered once per item, not
     * on every bind.
     */
    private boolean bindingsInitialized = false;
    /**
     * May be empty from the start, because the activity argument is nullable, or cleared later
     * once the activity is collected. The click path then falls back to the item context.
     */
    private final WeakReference<Activity> activityRef;

    protected NativeAdBannerItem(Context context, @Nullable Activity activity, AdvertisingBanner banner, Advertising.Location location) {
        super(context, banner, location);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected int getSelectableBgRes() {
        return R.drawable.google_banner_list_item_bg;
    }

    @Override
    protected void onBind() {
        // The views are prepared and the container is bound before updateBannerViews runs, because
        // that method works on the holder's views.
        prepareViews();
        bindContainer(this.getViewHolder().rootView);
        updateBannerViews();
    }

    @Override
    protected void onUnbind() {
        // The action button listener is dropped before the base unbind, so a recycled view does
        // not keep this item's listener.
        getViewHolder().actionButton.setOnClickListener(null);
        super.onUnbind();
    }

    public void updateBannerViews() {
        AdAdapter.AdViewHolder holder = getViewHolder();
        // Clears whatever an earlier banner left in the holder before this banner's values are
        // applied.
        holder.resetViews();
        initBindingsOnce();
        // Both action views follow the same clickable flag, so they are enabled or disabled
        // together.
        holder.actionButton.setEnabled(isClickable());
        holder.actionView.setEnabled(isClickable());
        // Reports the bound banner together with the comma-joined tracked fields and the
        // provider's placement id.
        onBannerBound(holder, "PubNative", buildTrackedFields(), getCurrentProvider().getPlacementId());
    }

    private void initBindingsOnce() {
        if (!bindingsInitialized) {
            registerItemHolders();
            registerItemBinders();
            bindingsInitialized = true;
        }
    }

    private void registerItemHolders() {
        getViewBinders().register(AdAdapter.AdViewHolder.class,
                CtaBinder.of(getBanner(), getContext())
                        .setSelectableBgRes(getSelectableBgRes())
                        .setCtaBgRes(getCtaBgRes()))
                .register(AdAdapter.AvatarViewHolder.class, AvatarBannerBinder.of(getBanner()).setImageKey(getBanner().getCurrentProvider().getIconUrl()))
                .register(AdAdapter.ItemViewHolder.class, AdMarkBinder.of(getBanner()))
                .register(AdAdapter.FramedViewHolder.class, FrameMarginBinder.of(getBanner(), getContext()));
    }

    private void registerItemBinders() {
        // One listener instance is shared by the call-to-action and avatar handlers, so both take
        // the same open path.
        final BannerClickListener listener = new BannerClickListener();
        // The call-to-action button gets the install text, and the ad mark gets a hide text button
        // wired to the ad mark click listener.
        getClickBinders().addHandler(AdAdapter.AdViewHolder.class, CtaClickBinder.of(getBanner()).setText(getContext().getString(R.string.install)).setClickListener(listener))
                .addHandler(AdAdapter.AvatarViewHolder.class, new AvatarClickBinder(listener))
                .addHandler(AdAdapter.ItemViewHolder.class, TextButtonBinder.create().setTextResId(R.string.banner_hide).setClickListener(getAdMarkClickListener()))
                .addHandler(AdAdapter.MyTargetAdHolder.class, new MyTargetAdViewBinder<>(getBanner().getCurrentProvider()));
    }

    private class BannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AdAdapter.AdViewHolder holder = getViewHolder();
            // The holder can be null when the item is no longer bound, and then the click does
            // nothing.
            if (holder != null) {
                holder.clickHandler.handleClick(holder);
                AdsProvider provider = getBanner().getCurrentProvider();
                if (provider != null) {
                    // NATIVE banners open through the ads tracker with the extern id, NATIVE_WEB
                    // banners open the track link in a custom tab, and any other type only runs
                    // the holder's click handler.
                    if (provider.getBannerType() == AdsProvider.BannerType.NATIVE) {
                        CommonDataManager.from(v.getContext()).getAdsManager().tracker(provider.getTrackLink()).open(provider.getExternId());
                    } else if (provider.getBannerType() == AdsProvider.BannerType.NATIVE_WEB) {
                        Context c = activityRef.get();
                        CustomTabOpener tabs = CustomTabOpener.forUrl(provider.getTrackLink());
                        // Without a live activity the item context is used, and
                        // FLAG_ACTIVITY_NEW_TASK is added because Android needs it to start an
                        // activity from a non-activity context.
                        if (c == null) {
                            c = getContext();
                            tabs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        tabs.open(c);
                    }
                }
            }
        }
    }

    private String buildTrackedFields() {
        ArrayList<String> trackedFields = new ArrayList<>();
        // Fields are passed to appendField in a fixed order (title, description, icon URL, track
        // link) and then joined with commas.
        appendField(trackedFields, getCurrentProvider().getTitle(), "title");
        appendField(trackedFields, getCurrentProvider().getDescription(), "description");
        appendField(trackedFields, getCurrentProvider().getIconUrl(), "iconUrl");
        appendField(trackedFields, getCurrentProvider().getTrackLink(), "trackLink");
        return TextUtils.join(",", trackedFields);
    }

    @Override
    protected String getDebugInfo() {
        // Multi-line dump of the current provider's fields, one name and value per line.
        return "placementId: " + getCurrentProvider().getPlacementId()
                + "\ntitle: " + getCurrentProvider().getTitle()
                + "\nbody: " + getCurrentProvider().getDescription()
                + "\niconUrl" + getCurrentProvider().getIconUrl()
                + "\nbuttonColorRes: " + getCurrentProvider().getCtaColor()
                + "\ntrackLink: " + getCurrentProvider().getTrackLink()
                + "\nexternId: " + getCurrentProvider().getExternId()
                + "\nrating: " + getCurrentProvider().getRating()
                + "\ndelayTimeout: " + getCurrentProvider().getDelayTimeout()
                + "\nurlScheme: " + getCurrentProvider().getUrlScheme();
    }
}
