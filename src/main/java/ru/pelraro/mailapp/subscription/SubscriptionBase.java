/*
 * Read-only holder of a store subscription. Nothing in this class assigns the three fields, so
 * each getter returns whatever the field holds, which is null by default.
 */
package ru.pelraro.mailapp.subscription;

/**
 * A subscription the store offers: its title, store product id and period.
 */
public class SubscriptionBase {

    private String mTitle;
    private String mProductId;
    private SubscriptionPeriod mPeriod;

    public String getTitle() {
        return mTitle;
    }

    public String getProductId() {
        return mProductId;
    }

    public SubscriptionPeriod getPeriod() {
        return mPeriod;
    }
}
