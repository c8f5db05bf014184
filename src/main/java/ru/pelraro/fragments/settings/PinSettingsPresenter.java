/*
 * Contract between the PIN settings screen and its presenter: the presenter reports subscription
 * and PIN state to a PinSettingsView, which then shows either subscription details or a PIN setup
 * or change entry.
 */
package ru.pelraro.fragments.settings;

import ru.pelraro.mailapp.subscription.SubscriptionPeriod;

public interface PinSettingsPresenter {

    void checkSubscription();

    void onPinDisabled();

    void onPinEnabled();

    interface PinSettingsView {
        void showSubscription(PinSettingsItem subscription, boolean hasOtherSubscriptions);
        void showNoSubscription();
        void showPinSetup();
        void showPinChange();
    }

    interface PinSettingsItem {

        String getTitle();

        String getProductId();

        SubscriptionPeriod getPeriod();

        long getExpirationTime();
    }
}
