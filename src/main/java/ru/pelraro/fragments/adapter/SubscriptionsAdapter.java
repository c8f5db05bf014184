/*
 * Lists subscription items in a plain ListView adapter. setItems replaces the rows with a copy,
 * and getView fills a recycled or newly inflated row with the item's title and, if present, its
 * period's string resource.
 */
package ru.pelraro.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.settings.SubscriptionPresenter;

/**
 * The subscriptions on offer: one row per item with its title and period.
 */
public class SubscriptionsAdapter extends BaseAdapter {

    private List<SubscriptionPresenter.SubscriptionItem> items = new ArrayList<>();

    public void setItems(List<SubscriptionPresenter.SubscriptionItem> items) {
        // Only the list is replaced; nothing here notifies the list view, so the caller triggers
        // the redraw.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubscriptionPresenter.SubscriptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_list_item, parent, false);
        SubscriptionPresenter.SubscriptionItem item = getItem(position);
        ((TextView) view.findViewById(R.id.subscription_title)).setText(item.getTitle());
        TextView period = (TextView) view.findViewById(R.id.subscription_period);
        if (item.getPeriod() != null) {
            period.setText(item.getPeriod().getResId());
        } else {
            // Cleared explicitly because a recycled row may still show an earlier item's period.
            period.setText(null);
        }
        return view;
    }
}
