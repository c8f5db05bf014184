/*
 * Adapts a SubscriptionBase to the SubscriptionPresenter item type. The title, product id and
 * period are copied once in the constructor, and the getters return that snapshot unchanged.
 */
package ru.pelraro.mailapp.subscription;

import ru.pelraro.fragments.settings.SubscriptionPresenter;

public class PeriodItem implements SubscriptionPresenter.SubscriptionItem {

    private final String title;
    /**
     * Holds the product id rather than a description, and getProductId returns it.
     */
    private final String description;
    private final SubscriptionPeriod period;

    public PeriodItem(SubscriptionBase subscriptionData) {
        title = subscriptionData.getTitle();
        description = subscriptionData.getProductId();
        period = subscriptionData.getPeriod();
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
}
