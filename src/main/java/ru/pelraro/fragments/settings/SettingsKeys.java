/*
 * Holds the names under which settings are kept in the default shared preferences, so every reader
 * and writer of a setting uses one string. The class only holds constants and a helper, and it
 * cannot be instantiated.
 */
package ru.pelraro.fragments.settings;

/**
 * Names of the settings kept in the default shared preferences.
 */
public class SettingsKeys {

    public static final String DEFAULT_SUBSCRIPTION = "subscript";
    public static final String UNDO_TIMEOUT = "undo_timeout";
    public static final String SCREEN_ORIENTATION = "screen_orientation";
    public static final String CONTACTS_SYNC = "contacts_sync_enabled";
    public static final String OVERRIDE_PUSH_DELAY = "override_push_delay";
    public static final String PUSH_BORDER_FROM = "push_border_from";
    public static final String PUSH_BORDER_TO = "push_border_to";
    public static final String PLATES_ENABLED = "plates_enabled";
    public static final String FACEBOOK_LIKED = "facebook_liked";
    public static final String PLUS_ONE_CLICKED = "plus_one_clicked";
    public static final String MARKET_OPENED_TIME = "market_opened_time";
    public static final String SETTINGS_PLATE_DISABLED = "settings_plate_disabled";
    public static final String SETTINGS_PLATE_HIDDEN = "settings_plate_hidden";

    private SettingsKeys() {
    }

    /**
     * The signature of one account.
     */
    public static String getAccountKey(String login) {
        // Each account gets its own key by appending the login; login "x" gives "subscript_x".
        return DEFAULT_SUBSCRIPTION + "_" + login;
    }
}
