/*
 * Abstraction for asking whether the device currently has network connectivity.
 */
package ru.pelraro.util;

public interface OnlineChecker {
    boolean isOnline();
}
