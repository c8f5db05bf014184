/*
 * Lets the PIN fragments swap the shown screen and toggle the forgotten PIN option in their
 * activity.
 */
package ru.pelraro.fragments.settings.pin;

/**
 * Activity that shows the PIN screens one after another.
 */
public interface PinScreenHost {

    void showFragment(PinFragment fragment);

    void setForgotPinVisible(boolean shown);
}
