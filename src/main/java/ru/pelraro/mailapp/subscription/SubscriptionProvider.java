/*
 * Contract for a subscription backend. It offers an availability check, a nullable active
 * subscription, a list of purchasable offers and a purchase entry point. EmptySubscriptionProvider
 * is the no-op implementation.
 */
package ru.pelraro.mailapp.subscription;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.List;

public interface SubscriptionProvider {

    /**
     * @return true, if subscription is available, false otherwise
     */
    boolean isAvailable();

    @Nullable
    SubscriptionData getActiveSubscription();

    List<SubscriptionBase> getSubscriptions();

    interface PurchaseCallback {
    }

    void purchase(Activity activity, String productId, PurchaseCallback callback);
}
