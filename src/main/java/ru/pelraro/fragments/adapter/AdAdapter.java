/*
 * RecyclerView adapter whose rows are the mail-list banners, one BannerController per row in list
 * order. A banners-content event releases the old controllers and builds new ones for the open
 * banners that have providers. Binding hands a holder to its controller and detaches it from any
 * other controller. Banner events go to the ads tracker, and a close also removes that banner's
 * controller. Edit mode hides every row without dropping the controllers, and an ads-disabled
 * event drops them all.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.view.FramedImageView;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsTracker;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The banners of the mail list. Each banner has a BannerController that picks a working provider
 * and binds it to a row; the controllers follow the banners content the screen loads, and closed
 * banners leave the list. Shows, clicks and closes are reported to the ads statistics.
 */
public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> implements QuickActionsAdapter, AdsListener,
        AdapterEventListeners.ItemEventListener, AdapterEventListeners.BannersContentListener,
        AdapterEventListeners.BannerListener {

    /**
     * Every controller this adapter creates is given the folder location.
     */
    private static final Advertising.Location LOCATION = Advertising.Location.FOLDER;

    private final Context context;
    private final Activity activity;
    /**
     * Adapter position i always maps to controllers.get(i), so every change to this list is
     * followed by notifyDataSetChanged.
     */
    private final List<BannerController> controllers = new ArrayList<>();
    private boolean editMode;

    public AdAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // With stable ids, a full refresh can keep the row of a banner whose id is unchanged
        // instead of rebinding it.
        setHasStableIds(true);
    }

    @Override
    public void onBannersContentLoaded(BannersContent content) {
        // Old controllers are released before the list is rebuilt, so none of them stays bound to
        // a row or keeps reporting to this adapter.
        releaseControllers();
        for (AdvertisingBanner banner : content.getBanners()) {
            // A banner with a positive close timestamp, or with no providers, gets no row. For
            // example, timestamp 0 with two providers is kept, while timestamp 0 with no providers
            // is skipped.
            if (banner.getCloseTimestamp() <= 0 && !banner.getAdsProviders().isEmpty()) {
                BannerController controller = new BannerController(context, activity, banner, LOCATION);
                // The controller reports clicks, shows, actions and closes back to this adapter,
                // which tracks them in onBannerClicked and the methods after it.
                controller.setAdapterListener(this);
                controller.setListener(new BannerController.BannerListener() {
                    @Override
                    public void onBannerSwitched(BannerController banner) {
                        // A provider switch can change what a row shows, so the whole list is
                        // redrawn.
                        notifyDataSetChanged();
                    }
                });
                controllers.add(controller);
            }
        }
        // One refresh after the whole list is built, rather than one per banner.
        notifyDataSetChanged();
    }

    @Override
    public void onAdsDisabled() {
        // With ads disabled, the list stays empty until the next banners content arrives.
        releaseControllers();
        notifyDataSetChanged();
    }

    private void releaseControllers() {
        for (BannerController controller : controllers) {
            controller.release();
        }
        controllers.clear();
    }

    @Override
    public int getItemCount() {
        // In edit mode the list reports no rows, but the controllers are kept, so leaving edit
        // mode shows the same banners again.
        return editMode ? 0 : controllers.size();
    }

    @Override
    public long getItemId(int position) {
        Long id = controllers.get(position).getBanner().getId();
        // A banner without an id falls back to its position; for example, the third row with no id
        // gets id 2.
        return id != null ? id : position;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type: every row is a FramedViewHolder from the avatar-snippet
        // layout, whichever provider the controller ends up using.
        return new FramedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mail_list_banner_snippets_avatars, parent, false));
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        BannerController controller = controllers.get(position);
        // A recycled holder may still be attached to the controller whose row scrolled away;
        // unbinding it there first keeps two controllers from driving one row.
        for (BannerController other : controllers) {
            if (other != controller && other.getViewHolder() == holder) {
                other.setViewHolder(null);
            }
        }
        controller.setViewHolder(holder);
    }

    @Override
    public void onViewRecycled(AdViewHolder holder) {
        // Detaches the holder so that no controller keeps a reference to a view about to be reused
        // for another row.
        for (BannerController controller : controllers) {
            if (controller.getViewHolder() == holder) {
                controller.setViewHolder(null);
            }
        }
    }

    /**
     * Banners are not selectable.
     */
    @Override
    public void setSelectionListener(OnSelectionChangedListener<SelectableItem> listener) {
    }

    /**
     * Banners have no quick actions panel.
     */
    @Override
    public void closeQuickActions() {
    }

    /**
     * Banners step aside while mails are being selected.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
        // A repeated call with the same mode causes no refresh.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBannerClicked(AdvertisingBanner banner) {
        // A click is counted as an open of the banner, the same statistic as its action button.
        track(banner).open().requestSync();
    }

    @Override
    public void onBannerAction(AdvertisingBanner banner) {
        track(banner).open().requestSync();
    }

    @Override
    public void onBannerShown(AdvertisingBanner banner) {
        // A reported show is tracked with the show-on-scroll statistic.
        track(banner).showOnScroll().requestSync();
    }

    @Override
    public void onBannerClosed(AdvertisingBanner banner) {
        // The timestamp is set first, so onBannersContentLoaded will skip this same banner object
        // if a later content still holds it.
        banner.setCloseTimestamp(System.currentTimeMillis());
        track(banner).close().requestSync();
        // Matching is by identity, and only the first match is removed. A banner that is not in
        // the list is still tracked as closed, but nothing is removed and nothing is refreshed.
        for (int i = 0; i < controllers.size(); i++) {
            if (controllers.get(i).getBanner() == banner) {
                controllers.remove(i).release();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Each call builds a new tracker over a copy of the banner's statistics list, and tags it with
     * the current provider only when one is set.
     */
    private AdsTracker<?> track(AdvertisingBanner banner) {
        AdsProvider provider = banner.getCurrentProvider();
        AdsTracker<?> tracker = CommonDataManager.from(context).getAdsManager()
                .tracker(new ArrayList<>(banner.getStatistics()));
        return provider != null ? tracker.trackAdsProviders(provider) : tracker;
    }

    /**
     * Runs the click of whatever banner item is bound to a holder.
     */
    public static class ClickHandler {
        /**
         * Set only from within the package; until then handleClick does nothing.
         */
        private View.OnClickListener listener;

        void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public void handleClick(AdViewHolder holder) {
            if (listener != null) {
                // The listener receives the row's root view, whichever view was actually touched.
                listener.onClick(holder.itemView);
            }
        }
    }

    /**
     * The views every banner row has; the subclasses add the views of richer layouts, and the
     * banner binders are registered per holder class.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder implements PositionListener, ParentCallbacks {
        public final View rootView;
        public final View actionView;
        public final TextView actionButton;
        public final TextView ctaButton;
        public final TextView subject;
        public final TextView snippet;
        public final TextView googleAdMark;
        public final TextView headlineView;
        public final TextView bodyView;
        public final TextView callToActionView;
        public final NativeAppInstallAdView installAdView;
        public final NativeContentAdView contentAdView;
        public final ClickHandler clickHandler = new ClickHandler();
        private final View container;

        /**
         * Several public fields are aliases: actionView is the container, actionButton and
         * callToActionView are ctaButton, headlineView is subject and bodyView is snippet. Binders
         * that use different names therefore drive the same views.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // findViewById returns null for an id the inflated layout lacks, and the matching
            // field then stays null.
            container = itemView.findViewById(R.id.banner_container);
            actionView = container;
            ctaButton = (TextView) itemView.findViewById(R.id.banner_cta);
            actionButton = ctaButton;
            subject = (TextView) itemView.findViewById(R.id.banner_subject);
            snippet = (TextView) itemView.findViewById(R.id.banner_snippet);
            googleAdMark = (TextView) itemView.findViewById(R.id.banner_google_ad_mark);
            headlineView = subject;
            bodyView = snippet;
            callToActionView = ctaButton;
            installAdView = (NativeAppInstallAdView) itemView.findViewById(R.id.banner_install_ad_view);
            contentAdView = (NativeContentAdView) itemView.findViewById(R.id.banner_content_ad_view);
        }

        public View getContainer() {
            return container;
        }

        /**
         * Clears the texts a banner bound before, so a recycled row shows nothing stale.
         */
        public void resetViews() {
            // Only the three texts are cleared; images, ratings and the ad views keep whatever was
            // last bound.
            subject.setText(null);
            snippet.setText(null);
            ctaButton.setText(null);
        }

        @Override
        public void onBannerReady() {
            itemView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerClosed() {
            // GONE rather than INVISIBLE, so a closed banner's row takes no space.
            itemView.setVisibility(View.GONE);
        }

        /**
         * Plain banner rows ignore position events.
         */
        @Override
        public void onItemSelected(int adapterPosition) {
        }

        @Override
        public void onItemRemoved(int adapterPosition) {
        }
    }

    /**
     * A banner row with images.
     */
    public static class AdHolder extends AdViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The rich native layout: rating, icon, image, price and store.
     */
    public static class BannerViewHolder extends AdHolder {
        public final RatingBar ratingView;
        public final TextView ratingCountView;
        public final ImageView iconView;
        public final ImageView imageView;
        public final TextView priceView;
        public final TextView storeView;
        /**
         * Private, and reached only through getImageFrame.
         */
        private final TextView imageFrame;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ratingView = (RatingBar) itemView.findViewById(R.id.banner_rating);
            ratingCountView = (TextView) itemView.findViewById(R.id.banner_rating_count);
            iconView = (ImageView) itemView.findViewById(R.id.banner_icon);
            imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            priceView = (TextView) itemView.findViewById(R.id.banner_price);
            storeView = (TextView) itemView.findViewById(R.id.banner_store);
            imageFrame = (TextView) itemView.findViewById(R.id.banner_image_title);
        }

        /**
         * The title shown over the image while it loads.
         */
        public TextView getImageFrame() {
            return imageFrame;
        }
    }

    /**
     * The title, description and CTA fields alias the base class's subject, snippet and ctaButton,
     * and containerView is the same container. imageTitleView uses the same id as
     * BannerViewHolder's image frame.
     */
    public static class MyTargetAdHolder extends AdHolder {
        public final RatingBar ratingBar;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView ctaView;
        public final ImageView iconView;
        public final ImageView imageView;
        public final View containerView;
        private final TextView imageTitleView;

        public MyTargetAdHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.banner_rating);
            titleView = subject;
            descriptionView = snippet;
            ctaView = ctaButton;
            iconView = (ImageView) itemView.findViewById(R.id.banner_icon);
            imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            containerView = getContainer();
            imageTitleView = (TextView) itemView.findViewById(R.id.banner_image_title);
        }

        public TextView getImageTitleView() {
            return imageTitleView;
        }
    }

    public static class AdLabelViewHolder extends AdViewHolder {
        public final TextView adLabel;

        /**
         * adLabel is null unless the layout has a banner_ad_label view.
         */
        public AdLabelViewHolder(View itemView) {
            super(itemView);
            adLabel = (TextView) itemView.findViewById(R.id.banner_ad_label);
        }
    }

    public static class AdLogoViewHolder extends AdViewHolder {
        public final ImageView logoView;

        public AdLogoViewHolder(View itemView) {
            super(itemView);
            // The logo is looked up under the same id the richer holders use for their icon.
            logoView = (ImageView) itemView.findViewById(R.id.banner_icon);
        }
    }

    /**
     * A row with the "ad" mark and the button beside it (hide the banner).
     */
    public static class ItemViewHolder extends AdViewHolder {
        public final TextView adMark;
        public final TextView button;

        public ItemViewHolder(View itemView) {
            super(itemView);
            adMark = (TextView) itemView.findViewById(R.id.banner_ad_mark);
            button = (TextView) itemView.findViewById(R.id.banner_close);
        }
    }

    public static class AvatarViewHolder extends ItemViewHolder {
        public final FramedImageView avatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (FramedImageView) itemView.findViewById(R.id.banner_avatar);
            // A frame is created only when the layout supplies none, so a frame set in XML is
            // kept.
            if (avatar.getFrameDrawable() == null) {
                // the border binder recolours this frame
                GradientDrawable frame = new GradientDrawable();
                frame.setShape(GradientDrawable.OVAL);
                avatar.setFrameDrawable(frame);
            }
        }
    }

    /**
     * A row drawn inside a frame: the content is padded clear of it.
     */
    public static class FramedViewHolder extends AvatarViewHolder {
        private final View contentView;
        private final RelativeLayout bottomLayout;

        public FramedViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.banner_content);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.banner_bottom);
        }

        /**
         * contentView and bottomLayout are only looked up here; this class itself pads and moves
         * nothing.
         */
        public View getContentView() {
            return contentView;
        }

        public RelativeLayout getBottomLayout() {
            return bottomLayout;
        }
    }

    /**
     * The banner under an opened mail: margins widened by the factor, snippet cut to a number of
     * lines (0 keeps the layout's).
     */
    public static class SnippetBannerHolder extends FramedViewHolder {
        /**
         * The four big-banner holders share one sequence: the root becomes the item view, the
         * holder adds itself to the pool, and then the expansion is applied to it.
         */
        public SnippetBannerHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool, int marginFactor, int snippetLines) {
            super(root);
            holderPool.add(this);
            applyExpansion(this, marginFactor, snippetLines);
        }
    }

    public static class MyTargetBigBannerHolder extends MyTargetAdHolder {
        public MyTargetBigBannerHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool, int marginFactor, int snippetLines) {
            super(root);
            holderPool.add(this);
            applyExpansion(this, marginFactor, snippetLines);
        }
    }

    public static class FacebookBigBannerHolder extends BannerViewHolder {
        public FacebookBigBannerHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool, int marginFactor, int snippetLines) {
            super(root);
            holderPool.add(this);
            applyExpansion(this, marginFactor, snippetLines);
        }
    }

    public static class GoogleBigBannerHolder extends BannerViewHolder {
        public GoogleBigBannerHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool, int marginFactor, int snippetLines) {
            super(root);
            holderPool.add(this);
            applyExpansion(this, marginFactor, snippetLines);
        }
    }

    /**
     * The padding is the dimension times the factor; for example, 8 px and factor 2 give 16 px on
     * all four sides of the container. A factor of 0 or less leaves the layout's padding.
     * Likewise, snippetLines of 0 or less leaves the snippet's line limit and ellipsizing
     * unchanged.
     */
    private static void applyExpansion(AdViewHolder holder, int marginFactor, int snippetLines) {
        if (marginFactor > 0) {
            int margin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.banner_expand_margin) * marginFactor;
            holder.getContainer().setPadding(margin, margin, margin, margin);
        }
        if (snippetLines > 0) {
            holder.snippet.setMaxLines(snippetLines);
            holder.snippet.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
