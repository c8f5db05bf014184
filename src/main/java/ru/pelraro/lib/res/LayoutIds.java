/*
 * Exposes one app layout id as a constant under this package.
 */
package ru.pelraro.lib.res;

/**
 * Layouts the registration screens of the library part use.
 */
public final class LayoutIds {

    public static final int activity_registration = com.my.mail.R.layout.activity_registration;

    private LayoutIds() {
    }
}
