/*
 * Steps a phone number change calls on its screen: going back to the change form, asking for a
 * code for the current or the new number, and finishing with the confirmed number.
 */
package ru.pelraro.fragments.mailbox;

/**
 * The screen that leads through a phone number change: confirm the current number with a code,
 * give the new one, confirm it with a code.
 */
public interface PhoneSettingsCallbacks {

    void backToChangePhone();

    void showPhoneConfirm(String regToken, int phoneNumberLength, int resendWaitSeconds);

    void showOldPhoneConfirm(String regTokenCheck);

    void showNewPhoneConfirm(String regTokenCheck, String regToken, int phoneNumberLength, int resendWaitSeconds, String phoneNumber);

    void finishWithNewPhone(String phoneNumber);
}
