/*
 * Turns an adSource JSON array into AdsProvider objects, and records a placement object for array
 * positions that cannot yield a complete provider. parse(JSONArray) replaces mergeOperations with
 * a fresh list and walks the elements. An empty object only adds a MissingExtrasMerge. Any other
 * element is parsed by parseProvider, adds an ExtrasMerge if its extras are absent or empty, and
 * is kept only if it passes the support and RB_SERVER filters. parseProvider fills timing,
 * identity, call-to-action, colours, native fields and statistics, falling back to fixed colours
 * where a value is missing or unparsable. getMergeOperations is meant to be read after
 * parse(JSONArray), because it describes only the last array parsed.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.graphics.Color;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.parser.placement.AdvertisingPlacement;
import ru.pelraro.mailbox.cmd.server.parser.placement.PlacementListener.ParserCallback;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.util.JsonUtils;

public class AdsProviderParser extends BaseJsonParser {

    /**
     * Placement for an element whose extras object is missing or empty. On replay it reports its
     * media position and its type through onBannerFound, without any banner position.
     */
    private static class ExtrasMerge extends AdvertisingPlacement {
        public ExtrasMerge(int mediaPosition) {
            super(mediaPosition);
        }

        @Override
        public void onPlacementParsed(ParserCallback helper) {
            helper.onBannerFound(getMediaPosition(), getType());
        }
    }

    /**
     * Placement for an element that is an empty JSON object. On replay it passes the media
     * position, the banner position and the type to onPlacementFound; the caller is expected to
     * set the banner position and type after parsing.
     */
    private static class MissingExtrasMerge extends AdvertisingPlacement {
        public MissingExtrasMerge(int mediaPosition) {
            super(mediaPosition);
        }

        @Override
        public void onPlacementParsed(ParserCallback helper) {
            helper.onPlacementFound(getMediaPosition(), getBannerPosition(), getType());
        }
    }

    /**
     * Starts as an immutable empty list so the getter never returns null before the first array is
     * parsed. Each parse(JSONArray) swaps in a new list, which drops the placements of earlier
     * calls.
     */
    private Collection<AdvertisingPlacement> mergeOperations = Collections.emptyList();

    /**
     * Parses a single provider without touching mergeOperations and without applying the support
     * or RB_SERVER filters.
     */
    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseProvider(object);
    }

    public Collection<AdvertisingPlacement> getMergeOperations() {
        return mergeOperations;
    }

    /**
     * Any object with at least one key counts as a provider entry, so only a literal {} is treated
     * as a placeholder.
     */
    @Override
    protected boolean hasEntries(JSONObject object) {
        return object.length() > 0;
    }

    @Override
    public List<AdsProvider> parse(JSONArray array) throws JSONException {
        List<AdsProvider> providers = new ArrayList<>();
        int len = array.length();

        mergeOperations = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);
            // An empty object is not passed to parseProvider, which would throw on the required
            // timeout key. Only its index is recorded, for example element 0 being {} adds
            // MissingExtrasMerge(0).
            if(!hasEntries(obj)) {
                mergeOperations.add(new MissingExtrasMerge(i));
                continue;
            }
            JSONObject extras = obj.optJSONObject("extras");
            // The provider is still parsed and may still be kept; the ExtrasMerge only notes the
            // index. For example, element 2 with "extras": {} adds ExtrasMerge(2) and continues.
            if (isEmptyObject(extras)) {
                mergeOperations.add(new ExtrasMerge(i));
            }
            AdsProvider provider = parseProvider(obj);
            // Dropped here are providers whose extras type matched no BannerType and RB_SERVER
            // providers without extras. Placements recorded above for a dropped element stay in
            // mergeOperations.
            if (isSupportedProvider(provider) && isAllowedProvider(extras, provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private boolean isAllowedProvider(JSONObject extras, AdsProvider provider) {
        // rb_server без extras скрываем
        return !AdsProvider.Type.RB_SERVER.equals(provider.getType()) || hasExtras(extras);
    }

    private boolean isSupportedProvider(AdsProvider provider) {
        return provider != null && !AdsProvider.BannerType.UNSUPPORTED_FORMAT.equals(provider.getBannerType());
    }

    private boolean hasExtras(JSONObject extras) {
        return !isEmptyObject(extras);
    }

    private boolean isEmptyObject(JSONObject object) {
        return object == null || object.length() == 0;
    }

    /**
     * Needs an integer timeout and a name. getInt and getString throw JSONException when either is
     * missing, which fails the whole array parse; every other key may be absent. An unknown name
     * falls back to RB_SERVER. Statistics from non-empty extras are appended first, followed by
     * top-level statistics, into the same list.
     */
    public AdsProvider parseProvider(JSONObject object) throws JSONException {
        AdsProvider provider = new AdsProvider();
        int timeout = object.getInt("timeout");
        provider.setDelayTimeout(timeout);
        provider.setProvider(parseProviderType(object, AdsProvider.Type.RB_SERVER));
        provider.setPlacementId(JsonUtils.optString(object, "placementId", ""));
        provider.setBid(JsonUtils.optString(object, "fbbid", ""));
        // A call-to-action object inside extras takes precedence over one at the top level.
        JSONObject ctaSettings =  findCallToAction(object);
        if (ctaSettings != null) {
            parseCtaSettings(ctaSettings, provider);
        }
        // A missing or unparsable background or frame colour becomes 0.
        final int backgroundColor = object.has("content_bg_color") ? parseColor(object.getString("content_bg_color"), 0) : 0;
        provider.setBgColor(backgroundColor);
        provider.setStrokeColor(object.has("frame_color") ? parseColor(object.getString("frame_color"), 0) : 0);

        // The banner type is read from extras only when extras is a non-empty JSON object. An
        // absent key, an empty object or a non-object value (for which optJSONObject gives null)
        // all give NATIVE.
        if (object.has("extras")) {
            JSONObject extras = object.optJSONObject("extras");
            if (hasExtras(extras)) {
                parseNativeFields(extras, provider);
            } else {
                provider.setBannerType(AdsProvider.BannerType.NATIVE);
            }
        } else {
            provider.setBannerType(AdsProvider.BannerType.NATIVE);
        }
        provider.getStatistic().addAll(parseStatistics(object));

        provider.setAdMarkTextColor(parseAdMarkTextColor(object));
        provider.setSubjectTextColor(parseTitleColor(object));
        provider.setSnippetTextColor(parseSnippetTextColor(object));
        provider.setSnippetTextColor(parseSnippetTextColor(object));
        provider.setAvatarBorderColor(parseAvatarBorderColor(object));

        provider.setAdMarkTextColorGoogle(parseGoogleAdMarkTextColor(object));
        provider.setGoogleAdLabelBgColor(parseGoogleAdLabelBgColor(object));
        // highlightAdLabel defaults to true, and frame_thickness defaults to 4 when missing or not
        // numeric.
        provider.setHighlightAdLabel(object.optBoolean("highlightAdLabel", true));

        provider.setFrameThicknessSize(object.optInt("frame_thickness", 4));

        return provider;
    }

    /**
     * Looks for a call-to-action object inside non-empty extras first, then at the top level, and
     * returns null if neither has the key. If the key holds a value that is not an object,
     * getJSONObject throws JSONException, which fails the provider parse.
     */
    @Nullable
    private JSONObject findCallToAction(JSONObject object) throws JSONException {
        JSONObject ctaSettings = null;
        if (object.has("extras")) {
            JSONObject extras =  object.optJSONObject("extras");
            if (hasExtras(extras) && extras.has("call-to-action")) {
                ctaSettings = extras.getJSONObject("call-to-action");
                if (ctaSettings != null) {
                    return ctaSettings;
                }
            }
        }
        if(object.has("call-to-action")) {
            ctaSettings = object.getJSONObject("call-to-action");
            if (ctaSettings != null) {
                return ctaSettings;
            }
        }
        return null;
    }

    /**
     * An absent key and unparsable text both produce the #ffc311 fallback.
     */
    private static int parseGoogleAdLabelBgColor(JSONObject object) {
        return parseColor(object.optString("google_admark_background", String.valueOf("#ffc311")), Color.parseColor("#ffc311"));
    }

    /**
     * color and border_color fall back to Color.GRAY. For color, the missing-key default string is
     * the decimal text of Color.GRAY, which Color.parseColor rejects, so the int fallback is used.
     * visible defaults to true, but a non-boolean value throws. optString gives an empty string
     * for a missing title, so the title is then set to empty.
     */
    private void parseCtaSettings(JSONObject ctaJson, AdsProvider provider) throws JSONException {
        int color = Color.GRAY;
        color = parseColor(ctaJson.optString("color", String.valueOf(color)), color);
        int borderColor = Color.GRAY;
        if(ctaJson.has("border_color")) {
            borderColor = parseColor(ctaJson.getString("border_color"), borderColor);
        }

        boolean visible = true;
        if (ctaJson.has("visible")) {
            visible = ctaJson.getBoolean("visible");
        }
        final String title = ctaJson.optString("title");
        if (title != null) {
            provider.setCtaTitle(title);
        }
        provider.setCtaColor(color);
        provider.setCtaBorderColor(borderColor);
        provider.setCtaVisible(visible);
        provider.setCtaBtnBgColor(parseCtaBtnBgColor(ctaJson));
    }

    /**
     * The missing-key text "-1" is not accepted by Color.parseColor, so an absent or malformed
     * value gives the int -1.
     */
    private static int parseGoogleAdMarkTextColor(JSONObject object) {
        return parseColor(object.optString("google_admark_color", String.valueOf(-1)), -1);
    }

    /**
     * The missing-key text "0" is not a colour Color.parseColor accepts, so an absent or malformed
     * adico_bg_color both give the #14000000 fallback.
     */
    private static int parseAvatarBorderColor(JSONObject object) {
        return parseColor(object.optString("adico_bg_color", String.valueOf(0)), Color.parseColor("#14000000"));
    }

    private static int parseSnippetTextColor(JSONObject object) {
        return parseColor(object.optString("adtext_color", String.valueOf("#808080")), Color.parseColor("#808080"));
    }

    private static int parseTitleColor(JSONObject object) {
        return parseColor(object.optString("title_color", String.valueOf("#333333")), Color.parseColor("#333333"));
    }

    private static int parseAdMarkTextColor(JSONObject object) {
        return parseColor(object.optString("admark_color", "#808080"), Color.parseColor("#808080"));
    }

    /**
     * As with the avatar border, the "0" default is rejected by the parser, so an absent
     * background yields 0.
     */
    private static int parseCtaBtnBgColor(JSONObject ctaJson) {
        return parseColor(ctaJson.optString("background", String.valueOf(0)), 0);
    }

    /**
     * Called only with a non-empty extras object. Missing strings become null and a missing rating
     * becomes 0. A present type that names no BannerType marks the provider UNSUPPORTED_FORMAT, so
     * parse(JSONArray) drops it.
     */
    private void parseNativeFields(JSONObject banner, AdsProvider provider) throws JSONException {
        provider.setTitle(JsonUtils.optString(banner, "title", null));
        provider.setDescription(JsonUtils.optString(banner, "description", null));
        provider.setExternId(JsonUtils.optString(banner, "extern_id", null));
        provider.setUrlScheme(JsonUtils.optString(banner, "urlscheme", null));
        provider.setRating(JsonUtils.optDouble(banner, "rating", 0));
        provider.setIconUrl(JsonUtils.optString(banner, "icon", null));
        provider.setImageUrl(JsonUtils.optString(banner, "image", null));
        provider.setTrackLink(JsonUtils.optString(banner, "trackingLink", null));

        provider.setBannerType(parseBannerType(banner, AdsProvider.BannerType.NATIVE));
        provider.getStatistic().addAll(parseStatistics(banner));
    }

    /**
     * A missing statistics array gives an empty collection. Each element must be an object, and
     * entries whose action type parses as UNKNOWN are left out.
     */
    private Collection<AdsStatistic> parseStatistics(JSONObject object) throws JSONException {
        JSONArray stat = object.optJSONArray("statistics");
        AdsStatisticParser statisticParser = new AdsStatisticParser();
        Collection<AdsStatistic> statisticItems = new ArrayList<>();
        if (stat != null) {
            for (int i = 0; i < stat.length(); i++) {
                AdsStatistic rawStatistic = statisticParser.parseStatistic(stat.getJSONObject(i));
                if (!rawStatistic.getActionType().equals(AdsStatistic.ActionType.UNKNOWN)) {
                    statisticItems.add(rawStatistic);
                }
            }
        }
        return statisticItems;
    }

    /**
     * The name key is required. It is upper-cased with Locale.ENGLISH so the match does not depend
     * on the device locale, for example "rb_server" maps to RB_SERVER. A name with no matching
     * constant returns def.
     */
    private static AdsProvider.Type parseProviderType(JSONObject object, AdsProvider.Type def) throws JSONException {
        String name = object.getString("name");
        AdsProvider.Type type = def;
        try {
            type = AdsProvider.Type.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ignored) {
        }
        return type;
    }

    /**
     * Any RuntimeException from Color.parseColor, such as the IllegalArgumentException for text
     * that is not a known colour, yields def, so colour problems never fail a parse.
     */
    public static int parseColor(String color, int def) {
        int result = def;
        try {
            result = Color.parseColor(color);
        } catch (RuntimeException e) {
        }
        return result;
    }

    /**
     * An absent or empty type keeps def. A present type is upper-cased and matched, so "native"
     * gives NATIVE. A present value that matches nothing gives UNSUPPORTED_FORMAT rather than def.
     */
    private static AdsProvider.BannerType parseBannerType(JSONObject object, AdsProvider.BannerType def) throws JSONException {
        String type = object.optString("type");
        AdsProvider.BannerType result = def;
        if (!type.isEmpty()){
            try {
                result = AdsProvider.BannerType.valueOf(type.toUpperCase(Locale.ENGLISH));
            }catch (IllegalArgumentException e){
                result = AdsProvider.BannerType.UNSUPPORTED_FORMAT;
            }
        }
        return result;
    }
}
