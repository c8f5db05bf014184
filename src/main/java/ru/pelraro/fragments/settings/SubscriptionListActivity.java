/*
 * Hosts the subscription list fragment as the whole content of the activity.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;

import ru.pelraro.ui.BaseMailActivity;

/**
 * The subscriptions on offer, reached from the settings; it closes when there are none.
 */
public class SubscriptionListActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a restart the fragment manager restores the fragment, and
        // adding another would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SubscriptionListFragment()).commit();
        }
    }
}
