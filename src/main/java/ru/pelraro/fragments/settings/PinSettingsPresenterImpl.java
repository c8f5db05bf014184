/*
 * Presenter that reads subscription state from the SubscriptionProvider and tells the view what to
 * show. PIN state callbacks pass straight through: a disabled PIN leads to the setup entry and an
 * enabled PIN leads to the change entry.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;

import ru.pelraro.mailapp.subscription.SubscriptionData;
import ru.pelraro.mailapp.subscription.SubscriptionItem;
import ru.pelraro.mailapp.subscription.SubscriptionProvider;
import ru.pelraro.utils.Locator;

public class PinSettingsPresenterImpl implements PinSettingsPresenter {

    private final SubscriptionProvider subscriptionManager;
    private final PinSettingsView view;

    public PinSettingsPresenterImpl(Context context, PinSettingsView view) {
        this.view = view;
        subscriptionManager = Locator.from(context).locate(SubscriptionProvider.class);
    }

    @Override
    public void checkSubscription() {
        SubscriptionData subscription = subscriptionManager.getActiveSubscription();
        if (subscription != null) {
            // True whenever the provider's subscription list is non-empty; the active subscription
            // is not excluded here.
            boolean hasOtherSubscriptions = !subscriptionManager.getSubscriptions().isEmpty();
            view.showSubscription(new SubscriptionItem(subscription), hasOtherSubscriptions);
        } else {
            view.showNoSubscription();
        }
    }

    @Override
    public void onPinDisabled() {
        view.showPinSetup();
    }

    @Override
    public void onPinEnabled() {
        view.showPinChange();
    }
}
