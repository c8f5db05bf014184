/*
 * Wraps the "config" JSON object in JsonEntity's typed readers and holds the sticker packs parsed
 * beforehand. Each block getter builds a new entity over one child object, with a child path built
 * from this one and the same listener, so reports carry the full location. Nothing is cached:
 * repeated calls create new entity objects over the same JSON.
 */
package ru.pelraro.mailapp;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.json.ConfigJson;
import ru.pelraro.mailapp.json.JsonEntity;
import ru.pelraro.mailapp.json.PlatesEntity;
import ru.pelraro.mailapp.json.ResourcesEntity;
import ru.pelraro.mailapp.json.StickerPackEntity;

/**
 * The parsed configuration (its "config" object and its sticker packs). Every part is present:
 * missing parts read as their defaults.
 */
public class StickerPacks extends JsonEntity {

    /**
     * An unmodifiable view of the list passed in: callers cannot change it, but it still shows any
     * later change made to that list.
     */
    private final List<StickerPackEntity> mStickers;

    public StickerPacks(JSONObject config, List<StickerPackEntity> stickers, DTOConfigurationJsonParser.ParseErrorListener listener) {
        // config is non-null from both shown callers: the parser always passes an object, and
        // DefaultStickerPacks passes an empty one.
        super(config, "config", listener);
        mStickers = Collections.unmodifiableList(stickers);
    }

    public ConfigJson getSettings() {
        return new ConfigJson(object("settings"), path("settings"), getListener());
    }

    public ResourcesEntity getResources() {
        return new ResourcesEntity(object("resources"), path("resources"), getListener());
    }

    public PlatesEntity getPlatesConfig() {
        return new PlatesEntity(object("plates_config"), path("plates_config"), getListener());
    }

    public AuthConfigEntity getAuthConfig() {
        return new AuthConfigEntity(object("auth"), path("auth"), getListener());
    }

    /**
     * URL patterns by name of the sites whose links the app trusts.
     */
    public Map<String, String> getTrustedUrls() {
        return stringMap(object("trusted_urls"));
    }

    public String getBehaviorName() {
        return string("behavior_name", "default");
    }

    /**
     * The IMAP providers' settings, kept as JSON text.
     */
    public String getProvidersInfo() {
        // Returned as compact JSON text from JSONObject.toString, not as an entity.
        return object("providers_info").toString();
    }

    public List<StickerPackEntity> getStickers() {
        return mStickers;
    }

    /**
     * Reads the "auth" block; each feature getter builds a new entity over its child object.
     */
    public static class AuthConfigEntity extends JsonEntity {

        AuthConfigEntity(JSONObject json, String path, DTOConfigurationJsonParser.ParseErrorListener listener) {
            super(json, path, listener);
        }

        public FeatureEntity getSmartLock() {
            return new FeatureEntity(object("smart_lock"), path("smart_lock"), getListener());
        }

        public AccountManagerEntity getAccountManager() {
            return new AccountManagerEntity(object("account_manager"), path("account_manager"), getListener());
        }
    }

    /**
     * A config block with a single "enabled" switch, which is off when absent.
     */
    public static class FeatureEntity extends JsonEntity {

        FeatureEntity(JSONObject json, String path, DTOConfigurationJsonParser.ParseErrorListener listener) {
            super(json, path, listener);
        }

        public boolean isEnabled() {
            return bool("enabled", false);
        }
    }

    /**
     * Sign-in suggestions from the device's accounts: which domains and account types to offer.
     */
    public static class AccountManagerEntity extends FeatureEntity {

        AccountManagerEntity(JSONObject json, String path, DTOConfigurationJsonParser.ParseErrorListener listener) {
            super(json, path, listener);
        }

        /**
         * Both lists come from string arrays; the entity also inherits isEnabled, so the same
         * object says whether suggestions are on.
         */
        public List<String> getDomains() {
            return strings("domains");
        }

        public List<String> getAccountTypes() {
            return strings("account_types");
        }
    }
}
