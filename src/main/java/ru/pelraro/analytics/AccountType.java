/*
 * Passed to onAccountChanged, which AnalyticsBase ignores by default.
 */
package ru.pelraro.analytics;

/**
 * Kind of the account a tracker is told about: the app's own accounts or an IMAP one.
 */
public enum AccountType {
    OWN,
    IMAP
}
