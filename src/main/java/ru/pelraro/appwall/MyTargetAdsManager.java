/*
 * Loads app-wall banners through the com.my.target native ads library and passes banner clicks and
 * impressions back to it. A single NativeAppwallAd is built with a slot id taken from preferences.
 * Its custom params carry the com.my.mail account names and, when one is set, the install campaign
 * id. Loading is submitted to the data manager as a command that runs on the ADVERTISING executor.
 * The command blocks until the SDK reports a load or no ad, then packs the banners into one
 * AppwallSection. reload swaps in a fresh ad and forces a load with caching off before restoring
 * the cache period.
 */
package ru.pelraro.appwall;

import android.accounts.Account;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.my.mail.R;
import com.my.target.ads.CustomParams;
import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.pelraro.InstallCampaign;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.adapter.AppwallSection;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MyTargetAdsManager")
public class MyTargetAdsManager implements AppwallManager {
    private static final Log log = Log.getLog(MyTargetAdsManager.class);

    private final Context context;
    private final CommonDataManager dataManager;
    /**
     * Not final because reload replaces it; later click and show calls go to the new ad.
     */
    private NativeAppwallAd appwallAd;

    public MyTargetAdsManager(Context context) {
        this.context = context.getApplicationContext();
        dataManager = CommonDataManager.from(context);
        appwallAd = createAd();
        // Normal loads may reuse cached banners within this period; reload sets it to zero for one
        // load and then restores this same value.
        appwallAd.setCachePeriod(3600000L);
    }

    private NativeAppwallAd createAd() {
        // The slot key must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException out of the constructor or reload.
        NativeAppwallAd ad = new NativeAppwallAd(Integer.parseInt(getSlotKey()), context);
        fillParams(ad.getCustomParams());
        return ad;
    }

    public static AppwallManager from(@NonNull Context context) {
        // Returns whatever instance the Locator holds for the application context, not a new
        // MyTargetAdsManager.
        return Locator.from(context.getApplicationContext()).locate(AppwallManager.class);
    }

    @Override
    public void reload() {
        appwallAd = createAd();
        // A zero period makes this load skip cached banners; the callback restores the normal
        // period once the load command completes, whatever its outcome.
        appwallAd.setCachePeriod(0L);
        loadBanners(new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command command) {
                appwallAd.setCachePeriod(3600000L);
            }
        });
    }

    @Override
    public void loadBanners(CommandCompleteCallback callback) {
        // The command captures the current ad, so a later reload does not change a load that is
        // already queued.
        LoadBannersCommand command = new LoadBannersCommand(context, appwallAd);
        dataManager.submitRequest(command, callback);
    }

    private void fillParams(CustomParams params) {
        // An empty array is passed when no accounts of that type exist.
        params.setEmails(getAccountNames());
        String campaignId = getCampaignId();
        // The campaign param is added only when the id is non-null and non-empty.
        if (!TextUtils.isEmpty(campaignId)) {
            params.setCustomParam("install_compaign_id", campaignId);
        }
    }

    private static String getCampaignId() {
        return InstallCampaign.getCampaignId();
    }

    @NonNull
    private String[] getAccountNames() {
        final Account[] accounts = Authenticator.getAccountManagerWrapper(context).getAccountsByType("com.my.mail");
        final String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    private String getSlotKey() {
        // A stored adman_slot_key overrides the default slot from resources.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("adman_slot_key", context.getString(R.string.adman_default_slot));
    }

    @Override
    public void clickBanner(NativeAppwallBanner banner) {
        appwallAd.handleBannerClick(banner);
    }

    @Override
    public void showBanner(NativeAppwallBanner banner) {
        appwallAd.handleBannerShow(banner);
    }

    /**
     * Produces a List of AppwallSection that is empty when the SDK returns no banners.
     */
    private static class LoadBannersCommand extends Command {
        private final Context context;
        private NativeAppwallAd appwallAd;

        LoadBannersCommand(Context context, NativeAppwallAd appwallAd) {
            super(null);
            this.context = context;
            this.appwallAd = appwallAd;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext facade) {
            // Advertising loads run one at a time on a dedicated single executor.
            return facade.getSingleCommandExecutor("ADVERTISING");
        }

        @Override
        protected Object onExecute(CommandContext context) {
            return loadSections(context);
        }

        protected List<AppwallSection> loadSections(CommandContext context) {
            List<AppwallSection> result = new ArrayList<>();
            // The SDK loads asynchronously, so the latch turns the load into a blocking call. The
            // listener is set before load and counts down on either onLoad or onNoAd, releasing
            // the single wait.
            final CountDownLatch latch = new CountDownLatch(1);
            appwallAd.setListener(new LatchListener(latch));
            appwallAd.load();
            try {
                // An interrupt ends the wait early, and whatever banners the ad holds at that
                // moment are used.
                latch.await();
            } catch (InterruptedException ignored) {
            }
            log.d("Loaded sections " + appwallAd.getBanners());

            // No banners means no section at all, rather than an empty section.
            if (appwallAd.getBanners().size() != 0) {
                final AppwallSection section = new AppwallSection();
                section.setTitle(this.context.getResources().getString(R.string.adman_wall_section));

                for (NativeAppwallBanner banner : appwallAd.getBanners()) {
                    // A single banner that needs highlighting marks the whole section as
                    // highlighted.
                    if (banner.isRequireCategoryHighlight()) {
                        section.setHighlighted(true);
                    }
                    // Sub-items and top-level banners go to separate lists of the same section.
                    if (banner.isSubItem()) {
                        section.addSubBanner(banner);
                    } else {
                        section.addBanner(banner);
                    }
                }
                result.add(section);
            }

            return result;
        }

        /**
         * Only load outcomes matter here, so click and dialog events are ignored.
         */
        private static class LatchListener implements NativeAppwallAd.AppwallAdListener {
            private final CountDownLatch latch;

            LatchListener(CountDownLatch latch) {
                this.latch = latch;
            }

            @Override
            public void onLoad(NativeAppwallAd nativeAppwallAd) {
                latch.countDown();
            }

            @Override
            public void onNoAd(String s, NativeAppwallAd nativeAppwallAd) {
                latch.countDown();
            }

            @Override
            public void onClick(NativeAppwallBanner nativeAppwallBanner, NativeAppwallAd nativeAppwallAd) {}

            @Override
            public void onDismissDialog(NativeAppwallAd nativeAppwallAd) {}
        }
    }
}
