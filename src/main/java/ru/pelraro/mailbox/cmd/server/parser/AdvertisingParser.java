/*
 * Parses one advertising JSON object into banners content or an interstitial, selected by its type
 * field, and hands each adSource array to a fresh AdsProviderParser. Placements from those arrays
 * are tagged through ProvidersBundle: banner placements get BANNERS and their banner index,
 * interstitial placements get INTERSTITIAL. The tagged placements are added to pendingMerges,
 * which grows across every parseAdvertising call on the same instance. When a JSONException breaks
 * a content, a ParseFailureItem is added in its place and null is returned. A NoBannersException,
 * an unknown location name, or a missing or unknown type propagates to the caller instead.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.parser.placement.AdvertisingPlacement;
import ru.pelraro.mailbox.cmd.server.parser.placement.PlacementListener;
import ru.pelraro.mailbox.cmd.server.parser.placement.PlacementListener.ParserCallback;
import ru.pelraro.mailbox.content.AdsMailCategoryEntity;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsWhitelistEntity;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AdvertisingSettingsImpl;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LogFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AdvertisingParser")
public class AdvertisingParser extends BaseJsonParser {
    private static final Log log = Log.getLog(AdvertisingParser.class);
    private final ErrorReporter errorReporter;

    /**
     * Insertion-ordered, so consumers replay placements and failures in the order they were
     * produced. Nothing in this class clears it.
     */
    private Set<PlacementListener> pendingMerges = new LinkedHashSet<>();

    @Override
    public Object parse(JSONObject root) throws JSONException {
        return parseAdvertising(root);
    }

    /**
     * Sits in pendingMerges like a placement, but on replay it hands the stored exception to
     * onFailure. This tells the consumer that a content at this point in the sequence could not be
     * parsed.
     */
    public static class ParseFailureItem implements PlacementListener {
        private final Throwable cause;

        public ParseFailureItem(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public void onPlacementParsed(ParserCallback callback) {
            callback.onFailure(cause);
        }
    }

    /**
     * A JSONException subtype, so parseAdvertising can let it through while it records ordinary
     * JSON errors.
     */
    public static class NoBannersException extends JSONException {
        public NoBannersException(String detailMessage) {
            super(detailMessage);
        }
    }

    public AdvertisingParser(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public Set<PlacementListener> getPendingMerges() {
        return pendingMerges;
    }

    /**
     * The type is upper-cased with Locale.ENGLISH and must name an Advertising.Type. A missing
     * type makes getString throw JSONException, and an unknown one makes valueOf throw
     * IllegalArgumentException; neither is caught here. For a known type whose content fails with
     * a JSONException, the method returns null after recording a ParseFailureItem.
     */
    public AdvertisingContent parseAdvertising(JSONObject content) throws JSONException {
        final String type = content.getString("type").toUpperCase(Locale.ENGLISH);
        final Advertising.Type contentType = Advertising.Type.valueOf(type);
        AdvertisingContent result = null;

        switch (contentType) {
            case BANNERS:
                try {
                    final BannersContent banners = parseBanners(content.getJSONObject("content"));
                    applyBannerFilters(banners, content.optJSONObject("filters"));
                    final String location = content.getString("location");
                    // location is required and upper-cased before matching. An unknown name throws
                    // IllegalArgumentException, which is not a JSONException, so the catch blocks
                    // below do not handle it.
                    banners.setLocation(Advertising.Location.valueOf(location.toUpperCase(Locale.ENGLISH)));
                    result = banners;
                } catch (NoBannersException e) {
                    throw e;
                } catch (JSONException e) {
                    // The failure is added to pendingMerges, then reported with the whole content
                    // object attached. The result stays null.
                    pendingMerges.add(new ParseFailureItem(e));
                    log.d("exclude current object from merge operation");
                    errorReporter.report("Unable to parse json with banners content", e,
                            LogFactory.createCompositeLog(LogFactory.createObjectLog("Advertising content"),
                                    LogFactory.createObjectLog(content)));
                }
                break;
            case INTERSTITIAL:
                try {
                    final Interstitial interstitial = parseInterstitial(content.getJSONObject("content"));
                    final String location = content.getString("location");
                    interstitial.setLocation(Advertising.Location.valueOf(location.toUpperCase(Locale.ENGLISH)));
                    result = interstitial;
                } catch (JSONException e) {
                    // Recorded in the same way as a banners failure, but logged at warning level
                    // and not passed to the error reporter.
                    pendingMerges.add(new ParseFailureItem(e));
                    log.w("exclude current object from merge operation");
                }
                break;
            default:
                throw new JSONException("Unknown type " + contentType);
        }
        return result;
    }

    /**
     * adSource is required. Its placements are tagged INTERSTITIAL but get no banner position. The
     * statistics array is optional, and each entry is linked back to this interstitial.
     */
    private Interstitial parseInterstitial(JSONObject content) throws JSONException {
        final Interstitial interstitial = new Interstitial();
        interstitial.setTimeout(parseTimeout(content));
        final ProvidersBundle bundle = parseInterstitialProviders(content.getJSONArray("adSource"), interstitial);
        interstitial.setProviders(bundle.getProviders());
        if (bundle.hasMergeOperations()) {
            pendingMerges.addAll(bundle.getMergeOperations());
        }
        Collection<AdsStatistic> statistic = new ArrayList<>();
        if (content.has("statistics")) {
            final JSONArray stats = content.getJSONArray("statistics");
            statistic = parseInterstitialStatistics(interstitial, stats);
        }
        interstitial.setStatistics(statistic);
        return interstitial;
    }

    /**
     * Returns 0 when settings is absent, or when it has no numeric timeout.
     */
    private long parseTimeout(JSONObject interstitialContent)
    {
        JSONObject settings = interstitialContent.optJSONObject("settings");
        return settings != null ? settings.optLong("timeout", 0) : 0;
    }

    @NonNull
    private ProvidersBundle parseInterstitialProviders(JSONArray adProviders, Interstitial interstitial) throws JSONException {
        return parseProviderBundle(adProviders).attachInterstitial(interstitial);
    }

    /**
     * A statistics object is optional, but when present it must contain all three error URLs.
     * Banners that end up with no providers are left out of the list. Settings are parsed after
     * the banners.
     */
    public BannersContent parseBanners(JSONObject content) throws JSONException {
        final BannersContent bannersContent = new BannersContent();
        Collection<AdsStatistic> statistic = new ArrayList<>();
        final JSONObject statObject = content.optJSONObject("statistics");
        if (statObject != null) {
            statistic = parseErrorStatistics(statObject);
        }
        bannersContent.setStatistics(statistic);
        // A missing banners array fails this content like any other missing field.
        final List<AdvertisingBanner> advertisingSettings = parseBannerList(bannersContent, content.getJSONArray("banners"));
        final AdvertisingSettingsImpl settings = parseAdvertisingSettings(bannersContent, content.optJSONObject("settings"));
        bannersContent.setAdvertisingSettings(settings);
        bannersContent.setAdvertisingBanners(advertisingSettings);
        return bannersContent;
    }

    /**
     * Filters are optional, and nothing is set when they are absent. When present, frequency
     * defaults to 0 and sender_regex to ".*". Whitelist and mailcategories are set only when their
     * keys exist. Each entry is linked back to bannersContent, and each category string is
     * converted by MailItemTransactionCategory.from.
     */
    public void applyBannerFilters(BannersContent bannersContent, JSONObject content) throws JSONException {
        if (content != null) {
            if (content.has("whitelist")) {
                JSONArray whitelist = content.getJSONArray("whitelist");
                bannersContent.setWhitelist(parseWhitelist(bannersContent, whitelist));
            }
            bannersContent.setFrequency(content.optInt("frequency", 0));
            bannersContent.setSenderRegex(content.optString("sender_regex", ".*"));
            if (content.has("mailcategories")) {
                JSONArray categories = content.getJSONArray("mailcategories");
                Collection<AdsMailCategoryEntity> categoryEntities = new ArrayList<>();
                for (int i = 0; i < categories.length(); i++) {
                    AdsMailCategoryEntity entity = new AdsMailCategoryEntity();
                    entity.setBannersContent(bannersContent);
                    final String category = categories.getString(i);
                    entity.setCategory(MailItemTransactionCategory.from(category));
                    categoryEntities.add(entity);
                }
                bannersContent.setMailCategories(categoryEntities);
            }
        }
    }



    /**
     * The index passed on is the position in the JSON array, not in the result. For example, with
     * [A, B] where A has no providers, the result is [B], B's placements carry position 1, and any
     * placements A produced stay in pendingMerges.
     */
    private List<AdvertisingBanner> parseBannerList(BannersContent bannersContent, JSONArray banners) throws JSONException {
        List<AdvertisingBanner> result = new ArrayList<>();
        for (int i = 0; i < banners.length(); i++) {
            final AdvertisingBanner banner = parseBanner(bannersContent, banners.getJSONObject(i), i);
            if (banner.getAdsProviders().size() > 0) {
                result.add(banner);
            }
        }
        return result;
    }

    private List<AdsWhitelistEntity> parseWhitelist(BannersContent content, JSONArray whitelist) throws JSONException {
        List<AdsWhitelistEntity> entities = new ArrayList<>();
        for (int i = 0; i < whitelist.length(); i++) {
            AdsWhitelistEntity whitelistEntity = new AdsWhitelistEntity();
            whitelistEntity.setRule(whitelist.getString(i));
            whitelistEntity.setBannersContent(content);
            entities.add(whitelistEntity);
        }
        return entities;
    }

    /**
     * All three keys are required, and a missing one throws, which fails the whole banners content
     * in parseAdvertising. The result always holds three statistics in this order: inject failure,
     * request timeout, external provider error.
     */
    private Collection<AdsStatistic> parseErrorStatistics(JSONObject content) throws JSONException {
        Collection<AdsStatistic> statisticItems = new ArrayList<>();
        final String injectFailUrl = content.getString("inject_fail");
        final AdsStatistic injectFail = new AdsStatistic();
        injectFail.setActionType(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
        injectFail.setUrl(injectFailUrl);
        statisticItems.add(injectFail);
        final AdsStatistic requestTimeoutError = new AdsStatistic();
        requestTimeoutError.setUrl(content.getString("request_timeout_fail"));
        requestTimeoutError.setActionType(AdsStatistic.ActionType.REQUEST_TIMEOUT_ERROR);
        statisticItems.add(requestTimeoutError);
        final AdsStatistic externalProviderError = new AdsStatistic();
        final String errorUrl = content.getString("external_provider_error");
        externalProviderError.setActionType(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
        externalProviderError.setUrl(errorUrl);
        statisticItems.add(externalProviderError);
        return statisticItems;
    }

    /**
     * Links every parsed statistic to its banner before it is returned.
     */
    private Collection<AdsStatistic> parseBannerStatistics(AdvertisingBanner owner, JSONArray content) throws JSONException {
        Collection<AdsStatistic> statisticItems = parseStatisticsArray(content);
        for (final AdsStatistic stat : statisticItems) {
            stat.setBanner(owner);
        }
        return statisticItems;
    }

    private Collection<AdsStatistic> parseInterstitialStatistics(Interstitial interstitial, JSONArray content) throws JSONException {
        Collection<AdsStatistic> statisticItems = parseStatisticsArray(content);
        for (final AdsStatistic stat : statisticItems) {
            stat.setInterstitial(interstitial);
        }
        return statisticItems;
    }

    private Collection<AdsStatistic> parseStatisticsArray(JSONArray content) throws JSONException {
        return new AdsStatisticParser().parse(content);
    }

    /**
     * can_be_closed must be a boolean, and a missing sender_regex becomes an empty string. A
     * missing adSource gives an empty provider list, which parseBannerList uses to drop the
     * banner. mediaPosition affects only the placements and is not stored on the banner.
     */
    public AdvertisingBanner parseBanner(BannersContent parent, JSONObject content, int mediaPosition) throws JSONException {
        final AdvertisingBanner banner = new AdvertisingBanner();
        final boolean canBeClosed = content.getBoolean("can_be_closed");
        final String pattern = content.optString("sender_regex");
        banner.setSenderPattern(pattern);
        banner.setCanBeClosed(canBeClosed);

        JSONArray stat = content.optJSONArray("statistics");
        Collection<AdsStatistic> statisticItems = new ArrayList<>();
        if (stat != null) {
            statisticItems = parseBannerStatistics(banner, stat);
        }
        banner.setStatistics(statisticItems);
        JSONArray adSource = content.optJSONArray("adSource");
        if (adSource != null) {
            ProvidersBundle bundle = parseBannerProviders(banner, adSource);
            banner.setAdsProviders(bundle.getProviders());
            if (bundle.hasMergeOperations()) {
                // applyPosition changes the placement objects in place before they join
                // pendingMerges. The media position inside each placement is its index within this
                // adSource array, while the banner position is the banner's index.
                pendingMerges.addAll(bundle.applyPosition(mediaPosition).getMergeOperations());
            }
        } else {
            banner.setAdsProviders(Collections.<AdsProvider>emptyList());
        }
        banner.setBannersContent(parent);
        return banner;
    }

    private ProvidersBundle parseBannerProviders(AdvertisingBanner banner, JSONArray adSource) throws JSONException {
        return parseProviderBundle(adSource).attachBanner(banner);
    }

    /**
     * A new AdsProviderParser is created per array so that getMergeOperations returns only this
     * array's placements.
     */
    private ProvidersBundle parseProviderBundle(JSONArray adSource) throws JSONException {
        AdsProviderParser adProviderParser = new AdsProviderParser();
        List<AdsProvider> adsProviders = adProviderParser.parse(adSource);
        final Collection<AdvertisingPlacement> pendingMerges = adProviderParser.getMergeOperations();
        return new ProvidersBundle(adsProviders, pendingMerges);
    }

    /**
     * With null settings it returns defaults and sets no bannersContent link and no lastRefresh.
     * Otherwise, missing numbers become 0 and missing booleans false, so a missing
     * disable_foreground_reload means reload is enabled. lastRefresh is set to the time of
     * parsing.
     */
    private AdvertisingSettingsImpl parseAdvertisingSettings(BannersContent bannersContent, @Nullable JSONObject settings) throws JSONException {
        final AdvertisingSettingsImpl advertisingSettings = new AdvertisingSettingsImpl();
        if (settings != null) {
            final int firstPosition = settings.optInt("first");
            advertisingSettings.setFirstBannerPosition(firstPosition);
            final int interval = settings.optInt("interval");
            advertisingSettings.setInterval(interval);
            final boolean needBoldTitle = settings.optBoolean("bold_title");
            advertisingSettings.setNeedBoldTitle(needBoldTitle);
            final int injectionMin = settings.optInt("min_letters_for_injection");
            advertisingSettings.setLetterInjectionMin(injectionMin);
            // If allowed_folders is absent, ALL is used; an unknown value fails the content.
            AdvertisingSettingsImpl.AllowedFolders allowedFolders = readAllowedFolders(settings, AdvertisingSettingsImpl.AllowedFolders.ALL);
            advertisingSettings.setAllowedFolders(allowedFolders);
            final int bannerTtl = settings.optInt("banners_ttl");
            advertisingSettings.setBannerTtl(bannerTtl);
            final long closeTimeout = settings.optLong("close_duration");
            advertisingSettings.setCloseTimeout(closeTimeout);
            final int preloadCount = settings.optInt("prefetch_before");
            advertisingSettings.setPrefetch(preloadCount);
            final boolean foregroundReloadDisabled = settings.optBoolean("disable_foreground_reload");
            boolean foregroundReloadEnabled = !foregroundReloadDisabled;
            advertisingSettings.setForegroundReloadEnabled(foregroundReloadEnabled);
            advertisingSettings.setLastRefresh(System.currentTimeMillis());
            advertisingSettings.setBannersContent(bannersContent);
        }
        return advertisingSettings;
    }

    /**
     * Upper-cases before matching, so "all" maps to ALL. An unmatched value throws
     * IllegalArgumentException from valueOf.
     */
    private AdvertisingSettingsImpl.AllowedFolders parseAllowedFolders(String allowedFolders) {
        if (allowedFolders == null) {
            throw new IllegalArgumentException("Incorrect argument. value == null");
        }
        return AdvertisingSettingsImpl.AllowedFolders.valueOf(allowedFolders.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Wraps the IllegalArgumentException as a JSONException, so parseAdvertising records an
     * unknown allowed_folders as a ParseFailureItem instead of letting an unchecked exception
     * escape.
     */
    private AdvertisingSettingsImpl.AllowedFolders readAllowedFolders(JSONObject settings, AdvertisingSettingsImpl.AllowedFolders def) throws JSONException {
        if (settings.has("allowed_folders")) {
            String allowedFolders = settings.getString("allowed_folders");
            try {
                def = parseAllowedFolders(allowedFolders);
            } catch (IllegalArgumentException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return def;
    }

    /**
     * Набор объектов, созданных при парсинге одного Advertising элемента
     */
    private static class ProvidersBundle {
        private Collection<AdsProvider> providers;
        private Collection<AdvertisingPlacement> mergeOperations;

        public ProvidersBundle(Collection<AdsProvider> providers, Collection<AdvertisingPlacement> mergeOperations) {
            this.providers = providers;
            this.mergeOperations = mergeOperations;
        }

        public Collection<AdsProvider> getProviders() {
            return providers;
        }

        public Collection<AdvertisingPlacement> getMergeOperations() {
            return mergeOperations;
        }

        /**
         * Каждому мержу устанавливает позицию баннера
         *
         * @param mediaPosition нумерация начинается с нуля
         * @return текущий набор элементов
         */
        public ProvidersBundle applyPosition(int mediaPosition) {
            for (AdvertisingPlacement position : mergeOperations) {
                position.setBannerPosition(mediaPosition);
            }
            return this;
        }

        /**
         * Sets the same type on every placement from this array.
         */
        public ProvidersBundle applyType(Advertising.Type type) {
            for (AdvertisingPlacement toModify : mergeOperations) {
                toModify.setType(type);
            }
            return this;
        }

        /**
         * Tags the placements BANNERS and points each provider at its banner. It returns this so
         * parseBanner can chain applyPosition afterwards.
         */
        public ProvidersBundle attachBanner(AdvertisingBanner banner) {
            applyType(Advertising.Type.BANNERS);
            for (AdsProvider provider : providers) {
                provider.setBanner(banner);
            }
            return this;
        }

        /**
         * Tags the placements INTERSTITIAL and points each provider at the interstitial. Unlike
         * the banner path, no position is applied.
         */
        public ProvidersBundle attachInterstitial(Interstitial interstitial) {
            applyType(Advertising.Type.INTERSTITIAL);
            for (AdsProvider provider : providers) {
                provider.setInterstitial(interstitial);
            }
            return this;
        }

        public boolean hasMergeOperations() {
            return mergeOperations.size() > 0;
        }
    }
}
