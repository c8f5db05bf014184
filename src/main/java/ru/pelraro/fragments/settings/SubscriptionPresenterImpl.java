/*
 * Presenter that caches the provider's subscriptions, wraps each one in a PeriodItem for the view,
 * and starts a purchase for a tapped position.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.subscription.PeriodItem;
import ru.pelraro.mailapp.subscription.SubscriptionBase;
import ru.pelraro.mailapp.subscription.SubscriptionProvider;
import ru.pelraro.utils.Locator;

public class SubscriptionPresenterImpl implements SubscriptionPresenter {

    private final SubscriptionProvider subscriptionManager;
    private final SubscriptionView view;
    /**
     * Set by loadSubscriptions and read by openSubscription; it stays null until the first load.
     */
    private List<SubscriptionBase> subscriptions;

    public SubscriptionPresenterImpl(Context context, SubscriptionView view) {
        this.view = view;
        subscriptionManager = Locator.from(context).locate(SubscriptionProvider.class);
    }

    @Override
    public void loadSubscriptions() {
        subscriptions = subscriptionManager.getSubscriptions();
        view.onSubscriptionsLoaded(buildItems());
    }

    @Override
    public void openSubscription(Activity activity, int position) {
        if (!subscriptionManager.isAvailable()) {
            // no store to buy from: nothing is bought
            view.onPurchaseUnavailable();
            return;
        }
        // Requires loadSubscriptions to have run first, and position must be within the cached
        // list; for example, position 2 of a three-item list picks the third product.
        String productId = subscriptions.get(position).getProductId();
        subscriptionManager.purchase(activity, productId, new SubscriptionProvider.PurchaseCallback() {
        });
    }

    private List<SubscriptionItem> buildItems() {
        List<SubscriptionItem> items = new ArrayList<>();
        // Items keep the order of the cached list, so list positions map back to it one to one.
        for (SubscriptionBase subscription : subscriptions) {
            items.add(new PeriodItem(subscription));
        }
        return items;
    }
}
