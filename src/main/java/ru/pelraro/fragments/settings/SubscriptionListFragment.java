/*
 * Fragment that lists subscriptions from a SubscriptionPresenterImpl. The presenter is created in
 * onCreate and asked for data once the view exists. It calls back into onSubscriptionsLoaded or
 * onPurchaseUnavailable, and a tapped row's position is handed back to it to buy that product.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.adapter.SubscriptionsAdapter;
import ru.pelraro.fragments.mailbox.BaseMailFragment;

public class SubscriptionListFragment extends BaseMailFragment implements SubscriptionPresenter.SubscriptionView {

    private final SubscriptionsAdapter adapter = new SubscriptionsAdapter();
    private SubscriptionPresenter subscriptionPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptionPresenter = new SubscriptionPresenterImpl(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_list_fragment, null);
        ListView listView = (ListView) view.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the presenter built its items from, so rows
                // and products line up as long as both come from one load.
                subscriptionPresenter.openSubscription(getActivity(), position);
            }
        });
        // Loading is synchronous in the presenter, so the adapter is already attached when items
        // arrive.
        subscriptionPresenter.loadSubscriptions();
        return view;
    }

    @Override
    public void onSubscriptionsLoaded(List<SubscriptionPresenter.SubscriptionItem> items) {
        if (!items.isEmpty()) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), R.string.no_active_subscriptions, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onPurchaseUnavailable() {
        Toast.makeText(getContext(), R.string.subscription_not_available, Toast.LENGTH_SHORT).show();
    }
}
