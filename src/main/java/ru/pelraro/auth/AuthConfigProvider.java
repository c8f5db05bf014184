/*
 * A single setting, kept as a string; parsing it is left to callers.
 */
package ru.pelraro.auth;

/**
 * Settings of the sign-in screens that come from the configuration.
 */
public interface AuthConfigProvider {
    String getMinSupportedSamsungCustomTabsVersion();
}
