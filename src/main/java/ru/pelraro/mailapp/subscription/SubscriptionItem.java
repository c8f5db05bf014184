/*
 * Snapshots a SubscriptionData into the PinSettingsPresenter item type. The title, product id,
 * period and expiration are copied in the constructor, and each getter returns its copy unchanged.
 */
package ru.pelraro.mailapp.subscription;

import ru.pelraro.fragments.settings.PinSettingsPresenter;

public class SubscriptionItem implements PinSettingsPresenter.PinSettingsItem {

    private final String title;
    /**
     * Stores the product id, and getProductId returns it.
     */
    private final String description;
    private final SubscriptionPeriod period;
    private final long validUntil;

    public SubscriptionItem(SubscriptionData subscriptionData) {
        title = subscriptionData.getTitle();
        description = subscriptionData.getProductId();
        period = subscriptionData.getPeriod();
        validUntil = subscriptionData.getValidUntil();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getProductId() {
        return description;
    }

    @Override
    public SubscriptionPeriod getPeriod() {
        return period;
    }

    @Override
    public long getExpirationTime() {
        // Returns validUntil exactly as copied, with no unit conversion.
        return validUntil;
    }
}
