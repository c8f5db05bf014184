/*
 * Turns a parsed configuration source (StickerPacks and its ConfigJson settings) into one
 * configuration object served through the Configuration interface. The constructor does all the
 * work. Compound values go through converter objects that are created, used once and dropped.
 * Plain flags and values are copied straight from the settings, auth config and resources. After
 * that every getter just returns what was stored. Two values stay open after construction, the raw
 * JSON text and the issue time, which a loader fills in through setJson and setIssueTime. equals,
 * hashCode and toString are written out by hand over the stored fields.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import github.ankushsachdeva.emojicon.v;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.config.converter.AdsManagementConverter;
import ru.pelraro.config.converter.SettingsConverter;
import ru.pelraro.config.converter.ThreadStatusConverter;
import ru.pelraro.config.converter.UpperCaseConverter;
import ru.pelraro.config.converter.PlateConverter;
import ru.pelraro.config.converter.ScheduleConverter;
import ru.pelraro.config.converter.TransactionCategoryConverter;
import ru.pelraro.config.converter.SoundKeyConverter;
import ru.pelraro.config.converter.StickerConverter;
import ru.pelraro.config.converter.StringResConverter;
import ru.pelraro.config.converter.PatternMapConverter;
import ru.pelraro.config.converter.DrawableResConverter;
import ru.pelraro.config.converter.DkimWarningConverter;
import ru.pelraro.config.converter.ShowDelayConverter;
import ru.pelraro.config.converter.PrimaryToolBarConverter;
import ru.pelraro.config.converter.SecondaryToolBarConverter;
import ru.pelraro.config.converter.MetaThreadColorsConverter;
import ru.pelraro.config.converter.DistributorConverter;
import ru.pelraro.mailapp.StickerPacks;
import ru.pelraro.mailapp.json.ConfigJson;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Distributor;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.StringResEntry;

/**
 * Instances are built once per loaded configuration. Only json, issueTime and
 * allowedRegistrationWithoutPhone are reassignable, and only the first two have setters.
 */
public class MailAppConfiguration implements Configuration {

    private final Collection<Plate> plates;
    private final Collection<StringResEntry> strings;
    private final Collection<DrawableResEntry> drawables;
    private final AdsManagement allowedAdsManagement;
    private final String behaviorName;
    private final Set<Configuration.SoundKey> enabledSounds;
    /**
     * Kept as an array, so the getter hands out a copy and equals and hashCode use the Arrays
     * helpers, because plain arrays compare and hash by identity.
     */
    private final MailItemTransactionCategory[] transactionCategoriesForSearch;
    private final boolean unsubscribeEnabled;
    private final Schedule schedule;
    private final Set<String> enabledAssertionsSet;
    /**
     * Raw JSON text this configuration came from. It stays null until setJson is called, which
     * createDefault never does. toJson returns it as is.
     */
    private String json = null;
    /**
     * Stays 0 until setIssueTime is called. RefreshConfigurationCommand fills it from
     * ConfigurationRepository's last request time right after construction.
     */
    private long issueTime = 0;
    /**
     * Compiled patterns keyed by string, produced by PatternMapConverter from the trusted URL
     * section of the source.
     */
    private final Map<String, Pattern> trustedUrls;
    private final List<v> stickers;
    private final Collection<String> newApiConfig;
    private final DKIMWarning dkimWarning;
    private final List<Distributor> distributors;
    private final String dkimMoreUrl;
    private final String minSupportedSBrowserVersion;

    private final boolean counterBadgeEnabled;
    private final boolean checkFacebookInstalled;
    private final boolean addContactFooterEnabled;
    private final int localPushesFetchPeriodSeconds;
    private final BandwidthConstants bandwidthConstants;
    private final boolean libverifyEnabled;
    private final boolean resourcesOverridden;
    private final int connectionSamplingPeriodSeconds;
    private final boolean logsInCrashReportEnabled;
    private final boolean msgBodyAdBlockEnabled;
    private final boolean userDataRefreshEnabled;
    private final boolean shrinkEnabled;
    private final boolean cloudUploadEnabled;
    private final boolean moneyTransferEnabled;
    private final int drawerScrollAngle;
    private final boolean firebasePerformanceAvailable;
    /**
     * Held as int but exposed as long by getOutDatePeriod, so the widening never loses a value,
     * but nothing beyond int range can be stored here.
     */
    private final int outDatePeriod;
    private final boolean personalDataProcessingDenialVisible;
    private final boolean webViewMixedSourcesEnabled;
    private final List<String> subscriptionList;
    private final boolean autoBlockQuoteEnabled;
    /**
     * Same int-stored, long-returned pattern as outDatePeriod.
     */
    private final int serverQuotationThreshold;
    private final boolean smartReplyEnabled;
    private final List<String> domainsForSignInSuggests;
    private final List<String> accountTypesForSuggests;
    private final boolean smartLockEnabled;
    private final boolean accountManagerEnabled;
    private final String providersInfo;
    private final boolean usingJsCalculatedHeight;
    private final boolean submitFormEnabled;
    private final boolean radarStatsEnabled;


    /**
     * Not final, yet assigned only in the constructor and never changed elsewhere in this class.
     */
    private boolean allowedRegistrationWithoutPhone;
    private final String securitySettingsUrl;
    /**
     * Colors keyed by a long, read through getColorsForMetaThread. A key with no entry yields
     * null.
     */
    private final LongSparseArray<MetaThreadColors> colorsForMetaThread;
    /**
     * Resolves, per account email, which MetaThreadStatus applies. It is built by
     * ThreadStatusConverter from the same meta-thread settings as the colors.
     */
    private final MetaThreadStatusResolver metaThreadStatus;
    private final List<Long> metaThreadsFolderIds;
    private final boolean metaThreadsNewCounterEnabled;
    private final boolean pushMarkReadSingleAllowed;
    private final boolean pushActionIconAllowed;

    private final boolean lightModeEnabled;
    private final boolean massOperationsEnabled;

    /**
     * Built from the same toolbar settings as massOpConfigWithoutUnread, but by
     * PrimaryToolBarConverter instead of SecondaryToolBarConverter.
     */
    private final MassOperationToolBarConfiguration massOpConfigWithUnread;
    private final MassOperationToolBarConfiguration massOpConfigWithoutUnread;
    /**
     * Read-only view over the settings' folder list, wrapped once in the constructor. Being a
     * view, it reflects the underlying list instead of copying it.
     */
    private final List<Long> massOpFolders;

    /**
     * Builds a configuration from DefaultStickerPacks without reading any file. json stays null
     * and issueTime stays 0 because neither setter is called.
     */
    public static MailAppConfiguration createDefault() {
        return new MailAppConfiguration(new ru.pelraro.mailapp.DefaultStickerPacks());
    }

    /**
     * Reads everything from stickerPacks in one pass. Chained getters such as
     * getAuthConfig().getSmartLock() are dereferenced directly, so a null link throws
     * NullPointerException and no instance is created.
     */
    public MailAppConfiguration(StickerPacks stickerPacks) {
        // The settings object is fetched once for the converters. Later lines call
        // stickerPacks.getSettings() again for plain values.
        ConfigJson settings = stickerPacks.getSettings();

        allowedAdsManagement = new AdsManagementConverter().convert(settings);
        drawables = new DrawableResConverter().convert(stickerPacks.getResources().getDrawables());
        strings = new StringResConverter().convert(stickerPacks.getResources().getStrings());
        transactionCategoriesForSearch = new TransactionCategoryConverter().convert(settings.getTransactionCategories());
        trustedUrls = new PatternMapConverter().convert(stickerPacks.getTrustedUrls());
        schedule = new ScheduleConverter().convert(settings.getSchedule());
        enabledSounds = new SoundKeyConverter().convert(settings.getSounds());
        bandwidthConstants = new SettingsConverter().convert(settings);
        stickers = new StickerConverter().convert(stickerPacks.getStickers());
        dkimWarning = new DkimWarningConverter().convert(settings.getDkimWarning());
        newApiConfig = new UpperCaseConverter().convert(settings.getNewApiConfig());
        // Copying into a HashSet makes duplicate assertion names collapse to one entry, drops list
        // order, and keeps contains checks fast.
        enabledAssertionsSet = new HashSet<String>(settings.getEnabledAssertions());
        plates = new PlateConverter().convert(stickerPacks.getPlatesConfig().getPlates());
        localPushesFetchPeriodSeconds = new ShowDelayConverter().convert(settings.getLocalPushesConfig());
        distributors = new DistributorConverter().convert(settings.getDistributors());

        // From here, values are copied as the source returns them. Lists such as subscriptions,
        // sign-in domains and account types are stored without wrapping, unlike massOpFolders
        // below.
        unsubscribeEnabled = stickerPacks.getSettings().isUnsubscribeEnabled();
        counterBadgeEnabled = stickerPacks.getSettings().isCounterBadgeEnabled();
        checkFacebookInstalled = stickerPacks.getSettings().isCheckFacebookInstalled();
        addContactFooterEnabled = stickerPacks.getSettings().isAddContactFooterEnabled();
        libverifyEnabled = stickerPacks.getSettings().isLibverifyEnabled();
        behaviorName = stickerPacks.getBehaviorName();
        connectionSamplingPeriodSeconds = stickerPacks.getSettings().getConnectionSamplingPeriodSeconds();
        logsInCrashReportEnabled = stickerPacks.getSettings().isLogsInCrashReportEnabled();
        msgBodyAdBlockEnabled = stickerPacks.getSettings().isMsgBodyAdBlockEnabled();
        userDataRefreshEnabled = stickerPacks.getSettings().isUserDataRefreshEnabled();
        shrinkEnabled = stickerPacks.getSettings().isShrinkEnabled();
        minSupportedSBrowserVersion = stickerPacks.getSettings().getMinSupportedSBrowserVersion();
        cloudUploadEnabled = stickerPacks.getSettings().isCloudUploadEnabled();
        moneyTransferEnabled = stickerPacks.getSettings().isMoneyTransferEnabled();
        drawerScrollAngle = stickerPacks.getSettings().getDrawerScrollAngle();
        firebasePerformanceAvailable = stickerPacks.getSettings().isFirebasePerformanceEnabled();
        outDatePeriod = stickerPacks.getSettings().getOutDatePeriod();
        personalDataProcessingDenialVisible = stickerPacks.getSettings().isPersonalDataProcessingDenialVisible();
        webViewMixedSourcesEnabled = stickerPacks.getSettings().isWebViewMixedSourcesEnabled();
        subscriptionList = stickerPacks.getSettings().getSubscriptions();
        dkimMoreUrl = stickerPacks.getSettings().getDkimMoreUrl();
        autoBlockQuoteEnabled = stickerPacks.getSettings().isAutoBlockQuoteEnabled();
        serverQuotationThreshold = stickerPacks.getSettings().getServerQuotationThreshold();
        smartReplyEnabled = stickerPacks.getSettings().isSmartReplyEnabled();
        // Both auth flags and the two suggestion lists come from the auth config, not the
        // settings. getAccountManager() is called three times on it.
        smartLockEnabled = stickerPacks.getAuthConfig().getSmartLock().isEnabled();
        accountManagerEnabled = stickerPacks.getAuthConfig().getAccountManager().isEnabled();
        lightModeEnabled = stickerPacks.getSettings().isLightModeEnabled();
        domainsForSignInSuggests = stickerPacks.getAuthConfig().getAccountManager().getDomains();
        accountTypesForSuggests = stickerPacks.getAuthConfig().getAccountManager().getAccountTypes();
        providersInfo = stickerPacks.getProvidersInfo();
        usingJsCalculatedHeight = stickerPacks.getSettings().isUsingJsCalculatedHeight();
        submitFormEnabled = stickerPacks.getSettings().isSubmitFormEnabled();
        radarStatsEnabled = stickerPacks.getSettings().isRadarStatsEnabled();
        allowedRegistrationWithoutPhone = stickerPacks.getSettings().isAllowedRegistrationWithoutPhone();
        securitySettingsUrl = stickerPacks.getSettings().getSecuritySettingsUrl();
        pushMarkReadSingleAllowed = stickerPacks.getSettings().isPushMarkReadSingleAllowed();
        pushActionIconAllowed = stickerPacks.getSettings().isPushActionIconAllowed();
        // The same meta-thread settings feed two converters: one builds the color lookup, the
        // other the per-account status resolver.
        colorsForMetaThread = new MetaThreadColorsConverter().convert(settings.getMetaThreads());
        metaThreadStatus = new ThreadStatusConverter().convert(settings.getMetaThreads());
        metaThreadsFolderIds = stickerPacks.getSettings().getMetaThreads().getFolderIds();
        metaThreadsNewCounterEnabled = stickerPacks.getSettings().getMetaThreads().isNewCounterEnabled();
        resourcesOverridden = stickerPacks.getResources().isOverridden();
        massOperationsEnabled = stickerPacks.getSettings().getMassOperations().isEnabled();
        // The same toolbar settings are converted twice. The primary result is stored as the
        // with-unread configuration and the secondary result as the without-unread configuration.
        massOpConfigWithUnread = new PrimaryToolBarConverter().convert(stickerPacks.getSettings().getMassOperations().getToolBar());
        massOpConfigWithoutUnread = new SecondaryToolBarConverter().convert(stickerPacks.getSettings().getMassOperations().getToolBar());
        // Wrapped so callers of getMassOpFolders cannot add or remove folders through the returned
        // list.
        massOpFolders = Collections.unmodifiableList(stickerPacks.getSettings().getMassOperations().getFolders());
    }

    @Override
    public boolean isSmartLockEnabled() {
        return smartLockEnabled;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return accountManagerEnabled;
    }

    @Override
    public boolean isLightModeEnabled() {
        return lightModeEnabled;
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return domainsForSignInSuggests;
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return accountTypesForSuggests;
    }

    @Override
    public int getLocalPushesFetchPeriodSeconds() {
        return localPushesFetchPeriodSeconds;
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return unsubscribeEnabled;
    }

    @Override
    public boolean isCounterBadgeEnabled() {
        return counterBadgeEnabled;
    }

    @Override
    public boolean isCheckFacebookInstalled() {
        return checkFacebookInstalled;
    }

    @Override
    public boolean isAddContactFooterEnabled() {
        return addContactFooterEnabled;
    }

    @Override
    public Collection<Plate> getPlates() {
        return plates;
    }

    @Override
    public Collection<StringResEntry> getStrings() {
        return strings;
    }

    @Override
    public Collection<DrawableResEntry> getDrawables() {
        return drawables;
    }

    @Override
    public boolean isLibverifyEnabled() {
        return libverifyEnabled;
    }

    @Override
    public Configuration.AdsManagement getAllowedAdsManagement() {
        return allowedAdsManagement;
    }

    @Override
    public String getBehaviorName() {
        return behaviorName;
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return connectionSamplingPeriodSeconds;
    }

    @Override
    public BandwidthConstants getBandwidthConstants() {
        return bandwidthConstants;
    }

    @Override
    public boolean isLogsInCrashReportEnabled() {
        return logsInCrashReportEnabled;
    }

    @Override
    public boolean isMsgBodyAdBlockEnabled() {
        return msgBodyAdBlockEnabled;
    }

    @Override
    public boolean isUserDataRefreshEnabled() {
        return userDataRefreshEnabled;
    }

    @Override
    public boolean isShrinkEnabled() {
        return shrinkEnabled;
    }

    @Override
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public String getMinSupportedSBrowserVersion() {
        return minSupportedSBrowserVersion;
    }

    @Override
    public boolean isCloudUploadEnabled() {
        return cloudUploadEnabled;
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        return moneyTransferEnabled;
    }

    @Override
    public Collection<SoundKey> getEnabledSounds() {
        return enabledSounds;
    }

    @Override
    public boolean hasEnabledSounds() {
        // Derived, not stored. It is true as soon as the converted sound set holds one element,
        // and false for an empty set.
        return !enabledSounds.isEmpty();
    }

    @Override
    public int getDrawerScrollAngle() {
        return drawerScrollAngle;
    }

    @Override
    public boolean isFirebasePerformanceAvailable() {
        return firebasePerformanceAvailable;
    }

    /**
     * Widens the int field. For example, a stored 86400 is returned as 86400L.
     */
    @Override
    public long getOutDatePeriod() {
        return outDatePeriod;
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisible() {
        return personalDataProcessingDenialVisible;
    }

    @Override
    public long getIssueTime() {
        return issueTime;
    }

    /**
     * Returns the text given to setJson, not a serialization of the current fields. It is null
     * when setJson was never called.
     */
    @Override
    public String toJson() {
        return json;
    }

    @Override
    public boolean isWebViewMixedSourcesEnabled() {
        return webViewMixedSourcesEnabled;
    }

    @Override
    public List<String> getSubscriptionList() {
        return subscriptionList;
    }

    /**
     * json takes part in equals and hashCode. Changing it while the instance sits in a hash-based
     * collection leaves it filed under a stale hash.
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * issueTime is part of equals and hashCode too. Two configurations built from identical JSON
     * but stamped with different times are not equal.
     */
    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    @NonNull
    @Override
    public Collection<String> getNewApiConfig() {
        return newApiConfig;
    }

    /**
     * Returns a new array of the same length on each call. Elements are shared, not cloned, so
     * only the array itself is protected from callers.
     */
    @Override
    public MailItemTransactionCategory[] getTransactionCategoriesForSearch() {
        return Arrays.copyOf(transactionCategoriesForSearch, transactionCategoriesForSearch.length);
    }

    @Override
    public Set<String> getEnabledAssertionsSet() {
        return enabledAssertionsSet;
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        return trustedUrls;
    }

    @Override
    public List<v> getStickers() {
        return stickers;
    }

    @Override
    public DKIMWarning getDkimWarning() {
        return dkimWarning;
    }

    @Override
    public String getDkimMoreUrl() {
        return dkimMoreUrl;
    }

    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return autoBlockQuoteEnabled;
    }

    /**
     * Widens the stored int to long, like getOutDatePeriod.
     */
    @Override
    public long getServerQuotationThreshold() {
        return serverQuotationThreshold;
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    /**
     * Wraps the list in a fresh read-only view on each call. Adding or removing through the view
     * throws UnsupportedOperationException.
     */
    @Override
    public List<Distributor> getAllDistributors() {
        return Collections.unmodifiableList(distributors);
    }

    @Override
    public String getProvidersInfo() {
        return providersInfo;
    }

    @Override
    public boolean isUsingJsCalculatedHeight() {
        return usingJsCalculatedHeight;
    }

    @Override
    public boolean isSubmitFormEnabled() {
        return submitFormEnabled;
    }

    @Override
    public boolean isRadarStatsEnabled() {
        return radarStatsEnabled;
    }

    @Override
    public boolean isAllowedRegistrationWithoutPhone() {
        return allowedRegistrationWithoutPhone;
    }

    @Override
    public String getSecuritySettingsUrl() {
        return securitySettingsUrl;
    }

    @Override
    public boolean isPushMarkReadSingleAllowed() {
        return pushMarkReadSingleAllowed;
    }

    @Override
    public boolean isPushActionIconAllowed() {
        return pushActionIconAllowed;
    }

    @Override
    public boolean isResourcesOverridden() {
        return resourcesOverridden;
    }

    @Nullable
    @Override
    public MetaThreadColors getColorsForMetaThread(long issueTime) {
        return colorsForMetaThread.get(issueTime);
    }

    /**
     * Delegates to the resolver, which looks only at the domain after the single @ in accountName.
     * Any other form falls back to the resolver's default status.
     */
    @Override
    public MetaThreadStatus getMetaThreadStatusForAccount(@NonNull String accountName) {
        return metaThreadStatus.resolveStatus(accountName);
    }

    @Override
    public List<Long> getMetaThreadsFolderId() {
        return metaThreadsFolderIds;
    }

    @Override
    public boolean isMetaThreadsNewCounterEnabled() {
        return metaThreadsNewCounterEnabled;
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return massOperationsEnabled;
    }

    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithUnread() {
        return massOpConfigWithUnread;
    }

    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithoutUnread() {
        return massOpConfigWithoutUnread;
    }

    /**
     * Returns the same read-only view built in the constructor on every call.
     */
    @Override
    public List<Long> getMassOpFolders() {
        return massOpFolders;
    }

    /**
     * The getClass comparison means an instance of a subclass never equals a MailAppConfiguration.
     * Object fields other than json are dereferenced without null checks, so they must be non-null
     * here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MailAppConfiguration that = (MailAppConfiguration) o;

        // allowedAdsManagement and dkimWarning compare by reference with ==, the rest with equals
        // or value comparison. Fields not listed, such as stickers, the meta-thread colors and
        // resolver, the mass-operation values, securitySettingsUrl and the two push flags, do not
        // affect equality.
        return localPushesFetchPeriodSeconds == that.localPushesFetchPeriodSeconds
                && unsubscribeEnabled == that.unsubscribeEnabled
                && counterBadgeEnabled == that.counterBadgeEnabled
                && checkFacebookInstalled == that.checkFacebookInstalled
                && addContactFooterEnabled == that.addContactFooterEnabled
                && libverifyEnabled == that.libverifyEnabled
                && resourcesOverridden == that.resourcesOverridden
                && connectionSamplingPeriodSeconds == that.connectionSamplingPeriodSeconds
                && logsInCrashReportEnabled == that.logsInCrashReportEnabled
                && msgBodyAdBlockEnabled == that.msgBodyAdBlockEnabled
                && userDataRefreshEnabled == that.userDataRefreshEnabled
                && shrinkEnabled == that.shrinkEnabled
                && cloudUploadEnabled == that.cloudUploadEnabled
                && moneyTransferEnabled == that.moneyTransferEnabled
                && drawerScrollAngle == that.drawerScrollAngle
                && firebasePerformanceAvailable == that.firebasePerformanceAvailable
                && outDatePeriod == that.outDatePeriod
                && personalDataProcessingDenialVisible == that.personalDataProcessingDenialVisible
                && webViewMixedSourcesEnabled == that.webViewMixedSourcesEnabled
                && autoBlockQuoteEnabled == that.autoBlockQuoteEnabled
                && serverQuotationThreshold == that.serverQuotationThreshold
                && smartReplyEnabled == that.smartReplyEnabled
                && smartLockEnabled == that.smartLockEnabled
                && accountManagerEnabled == that.accountManagerEnabled
                && lightModeEnabled == that.lightModeEnabled
                && issueTime == that.issueTime
                && submitFormEnabled == that.submitFormEnabled
                && plates.equals(that.plates)
                && strings.equals(that.strings)
                && drawables.equals(that.drawables)
                && allowedAdsManagement == that.allowedAdsManagement
                && bandwidthConstants.equals(that.bandwidthConstants)
                && Arrays.equals(transactionCategoriesForSearch, that.transactionCategoriesForSearch)
                && schedule.equals(that.schedule)
                && enabledAssertionsSet.equals(that.enabledAssertionsSet)
                && trustedUrls.equals(that.trustedUrls)
                && newApiConfig.equals(that.newApiConfig)
                && dkimWarning == that.dkimWarning
                && enabledSounds.equals(that.enabledSounds)
                && distributors.equals(that.distributors)
                && behaviorName.equals(that.behaviorName)
                && minSupportedSBrowserVersion.equals(that.minSupportedSBrowserVersion)
                && subscriptionList.equals(that.subscriptionList)
                && dkimMoreUrl.equals(that.dkimMoreUrl)
                && domainsForSignInSuggests.equals(that.domainsForSignInSuggests)
                && accountTypesForSuggests.equals(that.accountTypesForSuggests)
                && usingJsCalculatedHeight == that.usingJsCalculatedHeight
                && radarStatsEnabled == that.radarStatsEnabled
                && allowedRegistrationWithoutPhone == that.allowedRegistrationWithoutPhone
                && metaThreadsFolderIds.equals(that.metaThreadsFolderIds)
                && metaThreadsNewCounterEnabled == that.metaThreadsNewCounterEnabled
                && providersInfo.equals(that.providersInfo)
                && (json != null ? json.equals(that.json) : that.json == null);
    }

    /**
     * Folds fields into the usual 31-multiplier chain. Every field used here is also compared in
     * equals, so equal instances hash alike. Booleans add 1 or 0 and ints add themselves: from
     * result 7, a true flag gives 31*7+1 = 218.
     */
    @Override
    public int hashCode() {
        int result = plates.hashCode();
        result = 31 * result + strings.hashCode();
        result = 31 * result + drawables.hashCode();
        result = 31 * result + allowedAdsManagement.hashCode();
        result = 31 * result + bandwidthConstants.hashCode();
        result = 31 * result + Arrays.hashCode(transactionCategoriesForSearch);
        result = 31 * result + schedule.hashCode();
        result = 31 * result + enabledAssertionsSet.hashCode();
        result = 31 * result + trustedUrls.hashCode();
        result = 31 * result + newApiConfig.hashCode();
        result = 31 * result + dkimWarning.hashCode();
        result = 31 * result + enabledSounds.hashCode();
        result = 31 * result + distributors.hashCode();
        result = 31 * result + localPushesFetchPeriodSeconds;
        result = 31 * result + (unsubscribeEnabled ? 1 : 0);
        result = 31 * result + (counterBadgeEnabled ? 1 : 0);
        result = 31 * result + (checkFacebookInstalled ? 1 : 0);
        result = 31 * result + (addContactFooterEnabled ? 1 : 0);
        result = 31 * result + (libverifyEnabled ? 1 : 0);
        result = 31 * result + (resourcesOverridden ? 1 : 0);
        result = 31 * result + behaviorName.hashCode();
        result = 31 * result + connectionSamplingPeriodSeconds;
        result = 31 * result + (logsInCrashReportEnabled ? 1 : 0);
        result = 31 * result + (msgBodyAdBlockEnabled ? 1 : 0);
        result = 31 * result + (userDataRefreshEnabled ? 1 : 0);
        result = 31 * result + (shrinkEnabled ? 1 : 0);
        result = 31 * result + minSupportedSBrowserVersion.hashCode();
        result = 31 * result + (cloudUploadEnabled ? 1 : 0);
        result = 31 * result + (moneyTransferEnabled ? 1 : 0);
        result = 31 * result + drawerScrollAngle;
        result = 31 * result + (firebasePerformanceAvailable ? 1 : 0);
        result = 31 * result + outDatePeriod;
        result = 31 * result + (personalDataProcessingDenialVisible ? 1 : 0);
        result = 31 * result + (webViewMixedSourcesEnabled ? 1 : 0);
        result = 31 * result + subscriptionList.hashCode();
        result = 31 * result + dkimMoreUrl.hashCode();
        result = 31 * result + (autoBlockQuoteEnabled ? 1 : 0);
        result = 31 * result + serverQuotationThreshold;
        result = 31 * result + (smartReplyEnabled ? 1 : 0);
        result = 31 * result + (smartLockEnabled ? 1 : 0);
        result = 31 * result + (accountManagerEnabled ? 1 : 0);
        result = 31 * result + (lightModeEnabled ? 1 : 0);
        result = 31 * result + (submitFormEnabled ? 1 : 0);
        result = 31 * result + domainsForSignInSuggests.hashCode();
        result = 31 * result + accountTypesForSuggests.hashCode();
        // Folds the long into an int by xoring its halves. For issueTime 2^32+5, the high word 1
        // xor the low word 5 gives 4.
        result = 31 * result + (int) (issueTime ^ (issueTime >>> 32));
        // A null json adds 0, matching equals, which treats two null values as equal.
        result = 31 * result + (json != null ? json.hashCode() : 0);
        result = 31 * result + providersInfo.hashCode();
        result = 31 * result + (usingJsCalculatedHeight ? 1 : 0);
        result = 31 * result + (radarStatsEnabled ? 1 : 0);
        result = 31 * result + (allowedRegistrationWithoutPhone ? 1 : 0);
        result = 31 * result + metaThreadsFolderIds.hashCode();
        result = 31 * result + (metaThreadsNewCounterEnabled ? 1 : 0);
        return result;
    }

    /**
     * Labels are fixed text and differ from field names, for example mAmEnabled for
     * accountManagerEnabled, so renaming a field leaves the output unchanged. Stickers and the
     * meta-thread values appear here even though equals ignores them. json is printed in full, so
     * the output can be long.
     */
    @Override
    public String toString() {
        return "MailAppConfiguration{" +
                "mPlates=" + plates +
                ", mStrings=" + strings +
                ", mDrawables=" + drawables +
                ", mAllowedAdsManagement=" + allowedAdsManagement +
                ", mBandwidthConstants=" + bandwidthConstants +
                ", mTransactionCategoriesForSearch=" + Arrays.toString(transactionCategoriesForSearch) +
                ", mSchedule=" + schedule +
                ", mEnabledAssertions=" + enabledAssertionsSet +
                ", mTrustedUrls=" + trustedUrls +
                ", mStickers=" + stickers +
                ", mNewApiConfig=" + newApiConfig +
                ", mDKIMWarning=" + dkimWarning +
                ", mSoundKeys=" + enabledSounds +
                ", mDistributors=" + distributors +
                ", mLocalPushedFetchPeriodSeconds=" + localPushesFetchPeriodSeconds +
                ", mUnsubscribeEnabled=" + unsubscribeEnabled +
                ", mCounterBadgeEnabled=" + counterBadgeEnabled +
                ", mCheckFacebookInstalled=" + checkFacebookInstalled +
                ", mAddContactFooterEnabled=" + addContactFooterEnabled +
                ", mLibverifyEnabled=" + libverifyEnabled +
                ", mIsResourcesOverridden=" + resourcesOverridden +
                ", mBehaviorName='" + behaviorName + '\'' +
                ", mConnectionSamplingPeriodSeconds=" + connectionSamplingPeriodSeconds +
                ", mLogsInCrashReportEnabled=" + logsInCrashReportEnabled +
                ", mMsgBodyAdBlockEnabled=" + msgBodyAdBlockEnabled +
                ", mUserDataRefreshEnabled=" + userDataRefreshEnabled +
                ", mShrinkEnabled=" + shrinkEnabled +
                ", mMinSupportedSbrowserVersion='" + minSupportedSBrowserVersion + '\'' +
                ", mCloudUploadEnabled=" + cloudUploadEnabled +
                ", mMoneyTransferEnabled=" + moneyTransferEnabled +
                ", mDrawerScrollAngle=" + drawerScrollAngle +
                ", mFirebasePerformanceEnabled=" + firebasePerformanceAvailable +
                ", mOutDatePeriod=" + outDatePeriod +
                ", mPersonalDataProcessingDenialVisible=" + personalDataProcessingDenialVisible +
                ", mWebviewMixedSourcesEnabled=" + webViewMixedSourcesEnabled +
                ", mAdsSubscriptions=" + subscriptionList +
                ", mDefaultDkimMoreUrl='" + dkimMoreUrl + '\'' +
                ", mBackendQuoteEnabled=" + autoBlockQuoteEnabled +
                ", mServerQuotationTrashold=" + serverQuotationThreshold +
                ", mSmartReplyEnabled=" + smartReplyEnabled +
                ", mSmartlockEnabled=" + smartLockEnabled +
                ", mAmEnabled=" + accountManagerEnabled +
                ", mIsLightModeEnabled=" + lightModeEnabled +
                ", mAccountManagerDomains=" + domainsForSignInSuggests +
                ", mAccountTypesForSuggests=" + accountTypesForSuggests +
                ", mIssueTime=" + issueTime +
                ", mJsonRepresentation='" + json + '\'' +
                ", mProvidersInfo='" + providersInfo + '\'' +
                ", mMetaThreadColors=" + colorsForMetaThread +
                ", mMetaThreadStatus=" + metaThreadStatus +
                ", mMetaThreadsFolderId" + metaThreadsFolderIds +
                ", mIsMetaThreadsNewCounterEnabled=" + metaThreadsNewCounterEnabled +
                ", submitFormEnabled=" + isSubmitFormEnabled() +
                ", mIsUsingJsCalculatedHeight=" + isUsingJsCalculatedHeight() +
                ", mIsRadarStatsEnabled=" + isRadarStatsEnabled() +
                ", mIsAllowedRegistrationWithoutPhone=" + isAllowedRegistrationWithoutPhone() +
                '}';
    }
}
