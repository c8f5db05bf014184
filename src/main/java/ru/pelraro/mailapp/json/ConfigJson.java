/*
 * Gives typed, read-on-demand access to the "settings" object. Every getter asks a JsonEntity
 * helper (string, integer, longValue, bool, strings, longs, objects, object) for one key with a
 * fallback, and nested blocks become JsonEntity subclasses over their child object, with a child
 * path and the same listener. Nothing is cached: each call reads the JSON again and builds new
 * entities and lists. List elements are built by index, so each one gets a path such as
 * "distributors[0]", and its own entities are built from that path.
 */
package ru.pelraro.mailapp.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.DTOConfigurationJsonParser.ParseErrorListener;

/**
 * The "settings" object of the configuration: switches, limits and the settings blocks of
 * distributors, scheduled sending, meta threads and mass operations.
 */
public class ConfigJson extends JsonEntity {

    public ConfigJson(JSONObject json, String path, ParseErrorListener listener) {
        super(json, path, listener);
    }

    public String getAdsManagement() {
        return string("ads_management", "none");
    }

    /**
     * The three bandwidth limits (kbps) of the poor, moderate and good connection classes.
     */
    public int getPrimarySetting() {
        return integer("bandwidth_poor", 150);
    }

    public int getSecondarySetting() {
        // Defaults run 150 < 550 < 2000 kbps; configured values are returned as given, and nothing
        // here checks their order.
        return integer("bandwidth_moderate", 550);
    }

    public int getNumericSetting() {
        return integer("bandwidth_good", 2000);
    }

    public List<String> getTransactionCategories() {
        return strings("transaction_categories");
    }

    public ScheduleEntity getSchedule() {
        // A new ScheduleEntity on each call; its getters fall back to disabled, an empty tab and a
        // delay of 0.
        return new ScheduleEntity(object("schedule"), path("schedule"), getListener());
    }

    public List<String> getSounds() {
        return strings("sounds");
    }

    public String getDkimWarning() {
        // Default "off"; the value is passed on as text and is not checked against a set of modes.
        return string("dkim_warning", "off");
    }

    public String getDkimMoreUrl() {
        return string("dkim_more_url", "");
    }

    public List<String> getNewApiConfig() {
        return strings("new_api");
    }

    public List<String> getEnabledAssertions() {
        return strings("enabled_assertions");
    }

    /**
     * Minutes between local push polls; 0 turns polling off.
     */
    public Integer getLocalPushesConfig() {
        return integer("local_pushes_fetch_period_minutes", 0);
    }

    public List<DistributorEntity> getDistributors() {
        // Each element of the "distributors" array becomes a DistributorEntity with path
        // distributors[i], so the third one is built with distributors[2].
        List<DistributorEntity> result = new ArrayList<>();
        List<JSONObject> items = objects("distributors");
        for (int i = 0; i < items.size(); i++) {
            result.add(new DistributorEntity(items.get(i), path("distributors[" + i + "]"), getListener()));
        }
        return result;
    }

    public boolean isUnsubscribeEnabled() {
        return bool("unsubscribe_enabled", false);
    }

    /**
     * Defaults to true, as do add_contact_footer_enabled, user_data_refresh_enabled,
     * shrink_enabled, auto_block_quote_enabled and both push_ switches; every other switch in this
     * class is off unless the configuration turns it on.
     */
    public boolean isCounterBadgeEnabled() {
        return bool("counter_badge_enabled", true);
    }

    public boolean isCheckFacebookInstalled() {
        return bool("check_facebook_installed", false);
    }

    public boolean isAddContactFooterEnabled() {
        return bool("add_contact_footer_enabled", true);
    }

    public boolean isLibverifyEnabled() {
        return bool("libverify_enabled", false);
    }

    public int getConnectionSamplingPeriodSeconds() {
        // Default 3600 seconds, i.e. one sample per hour.
        return integer("connection_sampling_period_seconds", 3600);
    }

    public boolean isLogsInCrashReportEnabled() {
        return bool("logs_in_crash_report_enabled", false);
    }

    public boolean isMsgBodyAdBlockEnabled() {
        return bool("msg_body_ad_block_enabled", false);
    }

    public boolean isUserDataRefreshEnabled() {
        return bool("user_data_refresh_enabled", true);
    }

    public boolean isShrinkEnabled() {
        return bool("shrink_enabled", true);
    }

    public String getMinSupportedSBrowserVersion() {
        return string("min_supported_sbrowser_version", "");
    }

    public boolean isCloudUploadEnabled() {
        return bool("cloud_upload_enabled", false);
    }

    public boolean isMoneyTransferEnabled() {
        return bool("money_transfer_enabled", false);
    }

    public int getDrawerScrollAngle() {
        return integer("drawer_scroll_angle", 30);
    }

    public boolean isFirebasePerformanceEnabled() {
        return bool("firebase_performance_enabled", false);
    }

    /**
     * Milliseconds a loaded configuration stays fresh.
     */
    public int getOutDatePeriod() {
        // Default 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int (maximum
        // about 2.1 billion).
        return integer("out_date_period", 24 * 60 * 60 * 1000);
    }

    public boolean isPersonalDataProcessingDenialVisible() {
        return bool("personal_data_processing_denial_visible", false);
    }

    public boolean isWebViewMixedSourcesEnabled() {
        return bool("webview_mixed_sources_enabled", false);
    }

    public List<String> getSubscriptions() {
        return strings("subscriptions");
    }

    public boolean isAutoBlockQuoteEnabled() {
        return bool("auto_block_quote_enabled", true);
    }

    public int getServerQuotationThreshold() {
        return integer("server_quotation_threshold", 0);
    }

    public boolean isSmartReplyEnabled() {
        return bool("smart_reply_enabled", false);
    }

    public boolean isLightModeEnabled() {
        return bool("light_mode_enabled", false);
    }

    public boolean isUsingJsCalculatedHeight() {
        return bool("using_js_calculated_height", false);
    }

    public boolean isSubmitFormEnabled() {
        return bool("submit_form_enabled", false);
    }

    public boolean isRadarStatsEnabled() {
        return bool("radar_stats_enabled", false);
    }

    public boolean isAllowedRegistrationWithoutPhone() {
        return bool("allowed_registration_without_phone", false);
    }

    public String getSecuritySettingsUrl() {
        return string("security_settings_url", "");
    }

    public boolean isPushMarkReadSingleAllowed() {
        return bool("push_mark_read_single_allowed", true);
    }

    public boolean isPushActionIconAllowed() {
        return bool("push_action_icon_allowed", true);
    }

    public MetaThreadEntity getMetaThreads() {
        // A new MetaThreadEntity over the "meta_threads" block; it is built even when the block is
        // absent.
        return new MetaThreadEntity(object("meta_threads"), path("meta_threads"), getListener());
    }

    public MassOperationsEntity getMassOperations() {
        return new MassOperationsEntity(object("mass_operations"), path("mass_operations"), getListener());
    }

    /**
     * The "schedule" block; the delay is read as a long, with a default of 0.
     */
    public static class ScheduleEntity extends JsonEntity {

        ScheduleEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public boolean isEnabled() {
            return bool("enabled", false);
        }

        public String getDefaultTab() {
            return string("default_tab", "");
        }

        public long getDelay() {
            return longValue("delay", 0);
        }
    }

    /**
     * One element of "distributors": a name, optional build info and a list of key/value
     * variables.
     */
    public static class DistributorEntity extends JsonEntity {

        DistributorEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public String getName() {
            return string("name", "");
        }

        /**
         * Null when the distributor names no build.
         */
        public BuildInfoEntity getBuildInfo() {
            JSONObject info = object("build_info");
            // Decided by member count: {} gives null, while {"brand":"x"} gives an entity, so
            // callers must check for null.
            return info.length() == 0 ? null : new BuildInfoEntity(info, path("build_info"), getListener());
        }

        public List<VariableEntity> getVariables() {
            List<VariableEntity> result = new ArrayList<>();
            List<JSONObject> items = objects("variables");
            // Indexed as in getDistributors: the second variable of distributors[1] gets path
            // variables[1] under that distributor's path.
            for (int i = 0; i < items.size(); i++) {
                result.add(new VariableEntity(items.get(i), path("variables[" + i + "]"), getListener()));
            }
            return result;
        }

        /**
         * The keys mirror the names of android.os.Build fields; text fields fall back to null
         * rather than "", so an unset field can be told apart, and time falls back to 0.
         */
        public static class BuildInfoEntity extends JsonEntity {

            BuildInfoEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getBoard() {
                return string("board", null);
            }

            public String getBootloader() {
                return string("bootloader", null);
            }

            public String getBrand() {
                return string("brand", null);
            }

            public String getDevice() {
                return string("device", null);
            }

            public String getFingerprint() {
                return string("fingerprint", null);
            }

            public String getHardware() {
                return string("hardware", null);
            }

            public String getManufacturer() {
                return string("manufacturer", null);
            }

            public String getModel() {
                return string("model", null);
            }

            public String getProduct() {
                return string("product", null);
            }

            public String getTags() {
                return string("tags", null);
            }

            public long getTime() {
                return longValue("time", 0);
            }
        }

        /**
         * A key/value pair, both parts defaulting to the empty string.
         */
        public static class VariableEntity extends JsonEntity {

            VariableEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getKey() {
                return string("key", "");
            }

            public String getValue() {
                return string("value", "");
            }
        }
    }

    public static class MetaThreadEntity extends JsonEntity {

        MetaThreadEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        /**
         * Colors by meta-thread folder id.
         */
        public Map<String, ColorsEntity> getColors() {
            // The LinkedHashMap keeps the keys in the order colors.keys() yields them.
            Map<String, ColorsEntity> result = new LinkedHashMap<>();
            JSONObject colors = object("colors");
            Iterator<String> keys = colors.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = colors.optJSONObject(key);
                // Each entry's path is colors.<key>, e.g. colors.5 for the key "5".
                result.put(key, new ColorsEntity(value, path("colors." + key), getListener()));
            }
            return result;
        }

        public StatusEntity getStatus() {
            return new StatusEntity(object("status"), path("status"), getListener());
        }

        public List<Long> getFolderIds() {
            return longs("folder_ids");
        }

        public boolean isNewCounterEnabled() {
            return bool("new_counter_enabled", false);
        }

        public static class ColorsEntity extends JsonEntity {

            ColorsEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getPrimaryColor() {
                // Both colors default to "#000000" and are returned as text, not parsed here.
                return string("primary", "#000000");
            }

            public String getSecondaryColor() {
                return string("secondary", "#000000");
            }
        }

        public static class StatusEntity extends JsonEntity {

            StatusEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getStatusName() {
                // The status name defaults to "use_ui_flag"; the three patterns default to empty
                // text.
                return string("name", "use_ui_flag");
            }

            public String getFirstPattern() {
                return string("first_pattern", "");
            }

            public String getSecondPattern() {
                return string("second_pattern", "");
            }

            public String getThirdPattern() {
                return string("third_pattern", "");
            }
        }
    }

    /**
     * The "mass_operations" block: off by default, with folder ids read as longs and the toolbar
     * read from "toolbar".
     */
    public static class MassOperationsEntity extends JsonEntity {

        MassOperationsEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public boolean isEnabled() {
            return bool("enabled", false);
        }

        public List<Long> getFolders() {
            return longs("folders");
        }

        public MassOperationToolBarJsonEntity getToolBar() {
            return new MassOperationToolBarJsonEntity(object("toolbar"), path("toolbar"), getListener());
        }

        public static class MassOperationToolBarJsonEntity extends JsonEntity {

            MassOperationToolBarJsonEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public ToolBarEntity getPrimaryToolBar() {
                // The two toolbars differ only in key and default operation: "primary" falls back
                // to mark_all_read and "secondary" to edit.
                return new ToolBarEntity(object("primary"), path("primary"), getListener(), "mark_all_read");
            }

            public ToolBarEntity getSecondaryToolBar() {
                return new ToolBarEntity(object("secondary"), path("secondary"), getListener(), "edit");
            }
        }

        public static class ToolBarEntity extends JsonEntity {

            /**
             * Fallback for primary_operation, fixed by the toolbar getter that built this entity.
             */
            private final String mDefaultOperation;

            ToolBarEntity(JSONObject json, String path, ParseErrorListener listener, String defaultOperation) {
                super(json, path, listener);
                mDefaultOperation = defaultOperation;
            }

            public String getPrimaryOperation() {
                return string("primary_operation", mDefaultOperation);
            }

            public List<String> getOperations() {
                return strings("operations");
            }
        }
    }
}
