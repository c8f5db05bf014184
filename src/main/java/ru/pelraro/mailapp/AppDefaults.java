/*
 * Holds compile-time constants that other code reads to switch the log outputs, third-party
 * analytics and the plate show limits; the private constructor keeps the class from being
 * instantiated.
 */
package ru.pelraro.mailapp;

/**
 * Build switches of the app.
 */
public final class AppDefaults {

    public static final boolean LOG_TO_ADB = true;
    public static final boolean LOG_TO_FILE = true;
    public static final boolean LOG_TO_MEMORY = true;
    public static final boolean FATAL_LOG_CONSTRAINTS = false;
    public static final boolean THIRD_PARTY_ANALYTICS = true;
    // How many times a plate is shown unless the configuration says otherwise.
    public static final int DEFAULT_SHOW_TIMES_LIMIT = 3;
    // Show limit of plates in UI test builds.
    public static final int PLATE_SHOW_TIMES_LIMIT = 1000;

    private AppDefaults() {
    }
}
