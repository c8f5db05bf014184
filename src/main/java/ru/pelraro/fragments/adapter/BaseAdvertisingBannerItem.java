/*
 * Holds one banner and the row holder it is bound to, and runs that binding's lifecycle.
 * setViewHolder unbinds the old holder and binds the new one. onBind shows the row and wires its
 * clicks, and a subclass calls onBannerBound once its content is in place. Taps on the row go
 * through the action button, while clicks from the holder's click handler and from the ad mark
 * reach the adapter listener. release clears the row and drops the holder.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.adapter.banner.BannerBinderRegistry;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One banner of one provider, bound to a row holder: the styling binders and click binders
 * registered per holder class run when the banner is bound, and the banner's events go to the
 * adapter listener.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseAdvertisingBannerItem")
public abstract class BaseAdvertisingBannerItem {

    private static final Log LOG = Log.getLog(BaseAdvertisingBannerItem.class);

    private final Context context;
    private final AdvertisingBanner banner;
    /**
     * Both registries belong to this item and are filled by subclasses through the protected
     * getters; onBannerBound runs them in this order.
     */
    private final BannerBinderRegistry viewBinders = new BannerBinderRegistry();
    private final ViewDispatcher clickBinders = new ViewDispatcher();
    private AdAdapter.AdViewHolder viewHolder;
    private AdapterEventListeners.BannerListener adapterListener;

    protected BaseAdvertisingBannerItem(Context context, AdvertisingBanner banner, Advertising.Location location) {
        this.context = context;
        this.banner = banner;
    }

    public Context getContext() {
        return context;
    }

    public AdvertisingBanner getBanner() {
        return banner;
    }

    public AdsProvider getCurrentProvider() {
        return banner.getCurrentProvider();
    }

    public AdAdapter.AdViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Binds the banner to a holder (or unbinds it with null).
     */
    public void setViewHolder(AdAdapter.AdViewHolder holder) {
        // Switching holders unbinds the old one first: after setViewHolder(A) then
        // setViewHolder(B), row A has lost this banner's listeners before B gets them. Passing the
        // same holder again skips the unbind but binds once more, and null only unbinds.
        if (viewHolder != null && viewHolder != holder) {
            onUnbind();
        }
        viewHolder = holder;
        if (holder != null) {
            bindView();
        }
    }

    public AdapterEventListeners.BannerListener getAdapterListener() {
        return adapterListener;
    }

    public void setAdapterListener(AdapterEventListeners.BannerListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    protected BannerBinderRegistry getViewBinders() {
        return viewBinders;
    }

    protected ViewDispatcher getClickBinders() {
        return clickBinders;
    }

    /**
     * The list position of the bound row, or -1.
     */
    public int getPosition() {
        // getAdapterPosition can itself answer -1 (RecyclerView.NO_POSITION) while the row is
        // being removed, so -1 covers both cases.
        return viewHolder != null ? viewHolder.getAdapterPosition() : -1;
    }

    /**
     * Whether this provider can be shown at all in this build.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Whether the ad's content is here; banners the server sends are.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean isClickable() {
        AdsProvider provider = getCurrentProvider();
        // A banner is clickable only when its provider has a non-empty track link; performClick
        // relies on this.
        return provider != null && !TextUtils.isEmpty(provider.getTrackLink());
    }

    /**
     * True while the banner is loaded and bound to a row on screen.
     */
    public boolean isBannerVisible() {
        // isShown adds that every ancestor is visible and the view is attached, which the VISIBLE
        // check alone does not give.
        return viewHolder != null && isLoaded() && viewHolder.itemView.getVisibility() == View.VISIBLE
                && viewHolder.itemView.isShown();
    }

    protected String getBannerId() {
        return String.valueOf(banner.getId());
    }

    @DrawableRes
    protected int getSelectableBgRes() {
        return R.drawable.selectable_item_bg_border;
    }

    @DrawableRes
    protected int getCtaBgRes() {
        return R.drawable.banner_button_bg;
    }

    protected void bindView() {
        onBind();
    }

    protected void onBind() {
        prepareViews();
        bindContainer(viewHolder.rootView);
    }

    protected void onUnbind() {
        // Undoes exactly the two listeners onBind set, so an unbound row no longer forwards or
        // reports clicks for this banner; the action button's own listener is left as it is.
        viewHolder.rootView.setOnClickListener(null);
        viewHolder.clickHandler.setListener(null);
    }

    /**
     * Shows the row and lets its click handler report clicks of this banner.
     */
    protected void prepareViews() {
        viewHolder.itemView.setVisibility(View.VISIBLE);
        // adapterListener is read when the click happens, so a listener set after binding is still
        // used, and a null one makes the click silent.
        viewHolder.clickHandler.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    adapterListener.onBannerClicked(banner);
                }
            }
        });
    }

    /**
     * A tap anywhere on the banner acts like its action button.
     */
    protected void bindContainer(View container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    void performClick() {
        // Forwards the tap to the action button, so that button's listener decides the outcome;
        // nothing happens while the item is unbound or has no track link.
        if (viewHolder != null && isClickable()) {
            viewHolder.actionButton.performClick();
        }
    }

    /**
     * Runs the binders registered for the holder's class and reports the show.
     */
    protected void onBannerBound(AdAdapter.AdViewHolder holder, String providerName, String trackedFields, String placementId) {
        // Provider texts go in first so the registered binders, run next, can overwrite them. A
        // provider with no title leaves the subject and snippet as they were.
        AdsProvider provider = getCurrentProvider();
        if (provider != null && provider.getTitle() != null) {
            // the texts the server sends with the banner; an SDK's binders write theirs over them
            holder.subject.setText(provider.getTitle());
            holder.snippet.setText(provider.getDescription());
        }
        viewBinders.dispatch(holder);
        clickBinders.dispatch(holder);
        LOG.d(providerName + " banner " + getBannerId() + " bound, placement " + placementId + ", fields: " + trackedFields);
        if (adapterListener != null) {
            // Reported on every bind, so a banner bound again after scrolling is reported again.
            adapterListener.onBannerShown(banner);
        }
    }

    /**
     * Adds the field's name to the list when the provider filled the field.
     */
    protected void appendField(List<String> fields, String value, String name) {
        // Null and empty values both count as not filled; a null description leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(value)) {
            fields.add(name);
        }
    }

    protected String getDebugInfo() {
        return String.valueOf(getCurrentProvider());
    }

    /**
     * The ad mark's button hides a banner that may be closed.
     */
    protected View.OnClickListener getAdMarkClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing needs both a listener and a banner that allows it; otherwise the tap
                // does nothing.
                if (adapterListener != null && banner.canBeClosed()) {
                    adapterListener.onBannerClosed(banner);
                }
            }
        };
    }

    /**
     * Forgets what the bound row showed.
     */
    protected void reset() {
        if (viewHolder != null) {
            viewHolder.resetViews();
        }
    }

    public void release() {
        // reset and onUnbind both need the holder, so they run before viewHolder is cleared.
        // Afterwards a second release does nothing and getPosition answers -1.
        reset();
        if (viewHolder != null) {
            onUnbind();
            viewHolder = null;
        }
    }
}
