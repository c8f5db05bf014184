/*
 * Wraps another Configuration and passes most calls straight through, while a few answers are
 * changed for testing. Most overrides are read from the default SharedPreferences of the
 * application context on every call, so a settings change takes effect without rebuilding the
 * wrapper. These cover light mode, the forced new API request list, money transfer and mock
 * stickers, plus a push fetch period read through SettingsActivity. Other answers change
 * unconditionally: crash-report logs are always on, a "test" assertion is always added, and one
 * extra trusted URL pattern is always added. getOriginalConfiguration returns the wrapped
 * instance.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import github.ankushsachdeva.emojicon.v;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.config.NullParseErrorListener;
import ru.pelraro.config.converter.StickerConverter;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailbox.content.impl.HttpTransportComposite;

public class TestingOverrideConfigurationWrapper implements Configuration {

    /**
     * Names of the two transport strategies, search then send, returned as the new API config when
     * the forced-send preference is set.
     */
    private static final String[] API_REQUESTS = {
            HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEARCH.name(),
            HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEND.name()
    };

    /**
     * Public preference keys; the values stored under them in the default SharedPreferences decide
     * the overrides below.
     */
    public static final String KEY_PREF_FORCE_NEW_SEND_API = "force_new_send_api";
    public static final String KEY_PREF_MOCK_STICKERS = "use_mock_stickers";
    public static final String KEY_PREF_MONEY_SEND_ENABLED = "money_send";

    /**
     * Every call without an override is passed to this configuration; it is set once in the
     * constructor.
     */
    private Configuration mWrappedConfiguration;
    private Context mContext;

    public TestingOverrideConfigurationWrapper(Configuration originalConfiguration, Context context) {
        mWrappedConfiguration = originalConfiguration;
        // Only the application context is kept, so a wrapper built from an Activity does not hold
        // on to that Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Gives the wrapped configuration, whose answers ignore every testing override in this class.
     */
    public Configuration getOriginalConfiguration() {
        return mWrappedConfiguration;
    }

    @Override
    public boolean isSmartLockEnabled() {
        // Like most members here, this returns the wrapped configuration's answer unchanged.
        return mWrappedConfiguration.isSmartLockEnabled();
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return mWrappedConfiguration.isAccountManagerEnabled();
    }

    @Override
    public boolean isLightModeEnabled() {
        // The preference can only turn light mode on: when it is false or unset, the wrapped value
        // is used, so it cannot force light mode off.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("light_mode_enabled_override", false)) {
            return true;
        }
        return mWrappedConfiguration.isLightModeEnabled();
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return mWrappedConfiguration.getDomainsForSignInSuggests();
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return mWrappedConfiguration.getAccountManagerTypesForSignInSuggests();
    }

    @Override
    public int getLocalPushesFetchPeriodSeconds() {
        int overridePushDelay = SettingsActivity.getOverridePushDelay(mContext);
        // Zero or below means no override; e.g. a stored delay of 30 returns 30 seconds, while 0
        // falls back to the wrapped period.
        if(overridePushDelay <= 0) {
            return mWrappedConfiguration.getLocalPushesFetchPeriodSeconds();
        } else {
            return overridePushDelay;
        }
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return mWrappedConfiguration.isUnsubscribeEnabled();
    }

    @Override
    public boolean isCounterBadgeEnabled() {
        return mWrappedConfiguration.isCounterBadgeEnabled();
    }

    @Override
    public boolean isCheckFacebookInstalled() {
        return mWrappedConfiguration.isCheckFacebookInstalled();
    }

    @Override
    public boolean isAddContactFooterEnabled() {
        return mWrappedConfiguration.isAddContactFooterEnabled();
    }

    @NonNull
    @Override
    public Collection<String> getNewApiConfig() {
        // When forced, the wrapped list is ignored and a fixed-size list of the two API_REQUESTS
        // names is returned.
        return isTornadoTransportForced(mContext) ? Arrays.asList(API_REQUESTS) : mWrappedConfiguration.getNewApiConfig();
    }

    @Override
    public MailItemTransactionCategory[] getTransactionCategoriesForSearch() {
        return mWrappedConfiguration.getTransactionCategoriesForSearch();
    }

    /**
     * Static, so code without a wrapper can check the same preference; it returns false when the
     * key was never written.
     */
    public static boolean isTornadoTransportForced(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_FORCE_NEW_SEND_API, false);
    }

    @Override
    public Collection<Plate> getPlates() {
        return mWrappedConfiguration.getPlates();
    }

    @Override
    public Collection<StringResEntry> getStrings() {
        return mWrappedConfiguration.getStrings();
    }

    @Override
    public Collection<DrawableResEntry> getDrawables() {
        return mWrappedConfiguration.getDrawables();
    }

    @Override
    public boolean isLibverifyEnabled() {
        return mWrappedConfiguration.isLibverifyEnabled();
    }

    @Override
    public AdsManagement getAllowedAdsManagement() {
        return mWrappedConfiguration.getAllowedAdsManagement();
    }

    @Override
    public String getBehaviorName() {
        return mWrappedConfiguration.getBehaviorName();
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return mWrappedConfiguration.getConnectionSamplingPeriodSeconds();
    }

    @Override
    public BandwidthConstants getBandwidthConstants() {
        return mWrappedConfiguration.getBandwidthConstants();
    }

    @Override
    public boolean isMsgBodyAdBlockEnabled() {
        return mWrappedConfiguration.isMsgBodyAdBlockEnabled();
    }

    @Override
    public boolean isLogsInCrashReportEnabled() {
        // Always true, whatever the wrapped configuration says.
        return true;
    }

    @Override
    public boolean isUserDataRefreshEnabled() {
        return mWrappedConfiguration.isUserDataRefreshEnabled();
    }

    @Override
    public Schedule getSchedule() {
        return mWrappedConfiguration.getSchedule();
    }

    @Override
    public Set<String> getEnabledAssertionsSet() {
        // A new set is built on each call, so the wrapped set is left unchanged; a "test" entry
        // already in it still appears only once.
        Set<String> enabledAssertions = new HashSet<>();
        enabledAssertions.addAll(mWrappedConfiguration.getEnabledAssertionsSet());
        enabledAssertions.add("test");
        return enabledAssertions;
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        // A copy of the wrapped configuration's map plus the extra pattern; the wrapped map (which
        // may be read-only) is left as it is.
        Map<String, Pattern> trustedUrls = new LinkedHashMap<>(mWrappedConfiguration.getTrustedUrls());
        // If the wrapped map already has this key, put replaces its pattern and the entry keeps
        // its position; otherwise the entry is appended last.
        trustedUrls.put("FinePayments", Pattern.compile("https://r\\.portal\\.example/.*/fines\\.portal\\.example"));
        return trustedUrls;
    }

    @Override
    public boolean isShrinkEnabled() {
        return mWrappedConfiguration.isShrinkEnabled();
    }

    @Override
    public String getMinSupportedSBrowserVersion() {
        return mWrappedConfiguration.getMinSupportedSBrowserVersion();
    }

    @Override
    public boolean isCloudUploadEnabled() {
        return mWrappedConfiguration.isCloudUploadEnabled();
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        // The wrapped value is the default here, so a stored false can turn money transfer off and
        // a stored true can turn it on; with nothing stored, the wrapped answer stands.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                KEY_PREF_MONEY_SEND_ENABLED,
                mWrappedConfiguration.isMoneyTransferEnabled()
        );
    }

    @Override
    public List<v> getStickers() {
        // While the preference is set, the predefined stickers are loaded and converted again on
        // each call; otherwise the wrapped list is returned.
        return useMockStickers() ?
                new StickerConverter().convert(PredefinedStickers.getStickers(new NullParseErrorListener())) :
                mWrappedConfiguration.getStickers();
    }

    private boolean useMockStickers() {
        // False when the key was never written, so the wrapped sticker list is the default.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_PREF_MOCK_STICKERS, false);
    }

    @Override
    public DKIMWarning getDkimWarning() {
        return mWrappedConfiguration.getDkimWarning();
    }

    @Override
    public String getDkimMoreUrl() {
        return mWrappedConfiguration.getDkimMoreUrl();
    }

    @Override
    public Collection<SoundKey> getEnabledSounds() {
        return mWrappedConfiguration.getEnabledSounds();
    }

    @Override
    public boolean hasEnabledSounds() {
        return mWrappedConfiguration.hasEnabledSounds();
    }

    @Override
    public int getDrawerScrollAngle() {
        return mWrappedConfiguration.getDrawerScrollAngle();
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisible() {
        return mWrappedConfiguration.isPersonalDataProcessingDenialVisible();
    }

    @Override
    public boolean isFirebasePerformanceAvailable() {
        return mWrappedConfiguration.isFirebasePerformanceAvailable();
    }

    @Override
    public long getOutDatePeriod() {
        return mWrappedConfiguration.getOutDatePeriod();
    }

    @Override
    public long getIssueTime() {
        return mWrappedConfiguration.getIssueTime();
    }

    @Override
    public String toJson() {
        return mWrappedConfiguration.toJson();
    }

    @Override
    public boolean isWebViewMixedSourcesEnabled() {
        return mWrappedConfiguration.isWebViewMixedSourcesEnabled();
    }

    @Override
    public List<String> getSubscriptionList() {
        return mWrappedConfiguration.getSubscriptionList();
    }

    @Override
    public List<Distributor> getAllDistributors() {
        return mWrappedConfiguration.getAllDistributors();
    }

    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return mWrappedConfiguration.isAutoBlockQuoteEnabled();
    }

    @Override
    public long getServerQuotationThreshold() {
        return mWrappedConfiguration.getServerQuotationThreshold();
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return mWrappedConfiguration.isSmartReplyEnabled();
    }

    @Override
    public String getProvidersInfo() {
        return mWrappedConfiguration.getProvidersInfo();
    }

    @Nullable
    @Override
    public MetaThreadColors getColorsForMetaThread(long id) {
        // Passed through as is, so a null from the wrapped configuration reaches the caller.
        return mWrappedConfiguration.getColorsForMetaThread(id);
    }

    @Override
    public MetaThreadStatus getMetaThreadStatusForAccount(@NonNull String account) {
        return mWrappedConfiguration.getMetaThreadStatusForAccount(account);
    }

    @Override
    public List<Long> getMetaThreadsFolderId() {
        return mWrappedConfiguration.getMetaThreadsFolderId();
    }

    @Override
    public boolean isMetaThreadsNewCounterEnabled() {
        return mWrappedConfiguration.isMetaThreadsNewCounterEnabled();
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return mWrappedConfiguration.isMassOperationsEnabled();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithUnread() {
        return mWrappedConfiguration.getMassOpConfigWithUnread();
    }

    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithoutUnread() {
        return mWrappedConfiguration.getMassOpConfigWithoutUnread();
    }

    @Override
    public List<Long> getMassOpFolders() {
        return mWrappedConfiguration.getMassOpFolders();
    }

    @Override
    public boolean isUsingJsCalculatedHeight() {
        return mWrappedConfiguration.isUsingJsCalculatedHeight();
    }

    @Override
    public boolean isSubmitFormEnabled() {
        return mWrappedConfiguration.isSubmitFormEnabled();
    }

    @Override
    public boolean isRadarStatsEnabled() {
        return mWrappedConfiguration.isRadarStatsEnabled();
    }

    @Override
    public boolean isAllowedRegistrationWithoutPhone() {
        return mWrappedConfiguration.isAllowedRegistrationWithoutPhone();
    }

    @Override
    public String getSecuritySettingsUrl() {
        return mWrappedConfiguration.getSecuritySettingsUrl();
    }

    @Override
    public boolean isPushMarkReadSingleAllowed() {
        return mWrappedConfiguration.isPushMarkReadSingleAllowed();
    }

    @Override
    public boolean isPushActionIconAllowed() {
        return mWrappedConfiguration.isPushActionIconAllowed();
    }

    @Override
    public boolean isResourcesOverridden() {
        return mWrappedConfiguration.isResourcesOverridden();
    }

    @Override
    public String toString() {
        // Shows only the wrapped configuration, not which preference overrides are in effect.
        return "TestingOverrideConfigurationWrapper{" +
                "mWrappedConfiguration=" + mWrappedConfiguration +
                '}';
    }
}
