/*
 * Lets SetPinFragment report the setup result and close its activity.
 */
package ru.pelraro.fragments.settings.pin;

/**
 * Activity in which a new PIN is set; it ends with the result of the setup.
 */
public interface PinSetupHost {

    void setResult(int resultCode);

    void finish();
}
