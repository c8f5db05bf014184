/*
 * Null-object SubscriptionProvider that reports subscriptions as unavailable, has no active
 * subscription and offers an empty list.
 */
package ru.pelraro.mailapp.subscription;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EmptySubscriptionProvider implements SubscriptionProvider {

    @Nullable
    @Override
    public SubscriptionData getActiveSubscription() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public List<SubscriptionBase> getSubscriptions() {
        // A new mutable list is returned on each call, so callers never get null.
        return new ArrayList<>();
    }

    /**
     * Does nothing and never invokes the callback.
     */
    @Override
    public void purchase(Activity activity, String productId, PurchaseCallback callback) {

    }
}
