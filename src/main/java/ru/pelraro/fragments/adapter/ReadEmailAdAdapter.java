/*
 * Connects one BannerController to a host screen that shows a single ad. bindBanner picks a holder
 * layout from the current provider's type and reuses or inflates that holder. It then asks the
 * host to bind, attach and show the holder, and routes the controller's ready and closed callbacks
 * to it. The adapter registers itself as the controller's listener, so when a provider fails and
 * the banner moves on, bindBanner runs again and may switch to another holder type.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.fragments.adapter.AdAdapter.AdViewHolder;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

public class ReadEmailAdAdapter implements BannerController.BannerListener {

    @NonNull
    private final BannerController bannerController;
    @NonNull
    private final HostCallbacks host;
    @NonNull
    private final LayoutInflater inflater;
    /**
     * Holds one holder per BannerType, created lazily by getHolder and kept for the adapter's
     * lifetime, so switching back to a type reuses its views.
     */
    @NonNull
    private final Map<BannerType, AdViewHolder> holders = new HashMap<>();

    /**
     * Each constant pairs a layout with the holder class that wraps it; only the default snippet
     * holder gets a nonzero expand margin factor and snippet line count, 1 and 2.
     */
    public enum BannerType {

        DEFAULT_BANNER(R.layout.mail_list_banner_snippets_avatars) {
            @Override
            protected AdViewHolder createHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool) {
                return new AdAdapter.SnippetBannerHolder(root, holderPool, EXPAND_MARGIN_FACTOR, EXPAND_SNIPPET_LINES_COUNT);
            }
        },
        BIG_RB_BANNER(R.layout.mytarget_email_list_big_banner) {
            @Override
            protected AdViewHolder createHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool) {
                return new AdAdapter.MyTargetBigBannerHolder(root, holderPool, 0, 0);
            }
        },
        BIG_FACEBOOK_BANNER(R.layout.facebook_email_list_big_banner) {
            @Override
            protected AdViewHolder createHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool) {
                return new AdAdapter.FacebookBigBannerHolder(root, holderPool, 0, 0);
            }
        },
        BIG_GOOGLE_BANNER(R.layout.google_email_list_big_banner) {
            @Override
            protected AdViewHolder createHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool) {
                return new AdAdapter.GoogleBigBannerHolder(root, holderPool, 0, 0);
            }
        };

        private static final int EXPAND_MARGIN_FACTOR = 1;
        private static final int EXPAND_SNIPPET_LINES_COUNT = 2;

        @LayoutRes
        private int mLayoutRes;

        BannerType(@LayoutRes int layoutRes) {
            mLayoutRes = layoutRes;
        }

        @LayoutRes
        int getLayout() {
            return mLayoutRes;
        }

        protected abstract AdViewHolder createHolder(ViewGroup root, HolderPool<AdViewHolder> holderPool);
    }

    public interface HostCallbacks {
        void attachBanner(BannerController controller);

        void bindHolder(BannerType type, AdViewHolder viewHolder);

        void showHolder(AdViewHolder viewHolder);

        HolderPool<AdViewHolder> getHolderPool();

        boolean isBannerEnabled();

        void refresh();
    }

    public ReadEmailAdAdapter(@NonNull Activity activity, @NonNull AdvertisingBanner banner, @NonNull HostCallbacks hostCallbacks, Advertising.Location location) {
        // The controller receives both the application context and the activity, and its
        // constructor already selects the first available provider.
        bannerController = new BannerController(activity.getApplicationContext(), activity, banner, location);
        bannerController.setListener(this);
        inflater = activity.getLayoutInflater();
        host = hostCallbacks;
    }
    
    public void refresh() {
        host.refresh();
    }

    private BannerType resolveBannerType() {
        // RB_SERVER_BIG and MY_TARGET_BIG share the big banner layout; any type not listed falls
        // back to the default snippet banner.
        switch (bannerController.getCurrentProvider().getType()) {
            case RB_SERVER_BIG:
            case MY_TARGET_BIG:
                return BannerType.BIG_RB_BANNER;
            case FACEBOOK_BIG:
                return BannerType.BIG_FACEBOOK_BANNER;
            case GOOGLE_BIG:
                return BannerType.BIG_GOOGLE_BANNER;
            default:
                return BannerType.DEFAULT_BANNER;
        }
    }

    public void bindBanner() {
        // When the host reports banners as disabled, nothing is bound and the parent callbacks
        // stay as they were.
        if (host.isBannerEnabled()) {
            BannerType bannerType = resolveBannerType();
            AdViewHolder holder = getHolder(bannerType);
            host.bindHolder(bannerType, holder);
            host.attachBanner(bannerController);
            host.showHolder(holder);
            // This is set last, so ready and closed events reach the holder now shown; a holder of
            // a previous type no longer receives them.
            bannerController.setParentCallbacks(holder);
        }
    }

    private AdViewHolder getHolder(BannerType bannerType) {
        AdViewHolder adViewHolder = holders.get(bannerType);
        if (adViewHolder == null) {
            // Inflating with a null root returns the layout's own root view, which becomes the
            // holder's root without being attached to a parent.
            adViewHolder = bannerType.createHolder((ViewGroup) inflater.inflate(bannerType.getLayout(), null),
                    host.getHolderPool());
            holders.put(bannerType, adViewHolder);
        }
        return adViewHolder;
    }

    @Override
    public void onBannerSwitched(BannerController banner) {
        // This runs after the controller has moved to the next provider, so the type and holder
        // resolved here match the new provider.
        bindBanner();
    }
}
