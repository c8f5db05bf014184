/*
 * Exposes one fixed integer resource id through a nested holder class.
 */
package ru.pelraro.resources;

public final class AppResources {

    public static final class IdHolder {
        public static final int resourceId = 2131689644;
    }
}
