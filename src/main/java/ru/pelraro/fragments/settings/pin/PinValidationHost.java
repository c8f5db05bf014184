/*
 * Tells the PIN check where to record the lock time after too many failures and how to offer a way
 * out for a forgotten PIN.
 */
package ru.pelraro.fragments.settings.pin;

/**
 * Activity that asks for the PIN: where it keeps the lock time after too many wrong PINs, and the
 * way out for a forgotten PIN.
 */
public interface PinValidationHost {

    String getLockTimeKey();

    void showForgotPinDialog();
}
