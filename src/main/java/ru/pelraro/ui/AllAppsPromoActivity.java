/*
 * Activity listing app-wall ad banners. onCreate sets up an empty adapter and calls loadAds, which
 * sends a LoadMyTargetAdsEvent through the accessor fragment, an AllAppsFragment here. When ads
 * arrive, that fragment fills the adapter with the first section's banners. A tap records the
 * click through MyTargetAdsManager and redraws the list.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.appwall.MyTargetAdsManager;
import ru.pelraro.fragments.adapter.AppwallAdapter;
import ru.pelraro.fragments.adapter.AppwallSection;
import ru.pelraro.fragments.mailbox.AdsListener;
import ru.pelraro.fragments.mailbox.LoadMyTargetAdsEvent;

public class AllAppsPromoActivity extends AccessActivity implements AdapterView.OnItemClickListener {

    /**
     * Assumes its host is an AllAppsPromoActivity and shows only the first section; an empty
     * section list makes get(0) throw.
     */
    public static class AllAppsFragment extends AccessorFragment implements AdsListener {

        @Override
        public void onAdsLoaded(List<AppwallSection> appwallSections) {
            ((AllAppsPromoActivity)getActivity()).adapter.setItems(appwallSections.get(0).getBanners());
        }
    }

    private AppwallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.AllAppsPromoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adman_all_apps);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new AppwallAdapter(new ArrayList<NativeAppwallBanner>(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.adman_wall_section));
        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loadAds();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        NativeAppwallBanner banner = adapter.getBanner(position);
        MyTargetAdsManager.from(this).clickBanner(banner);
        // Redraws the list after the click is recorded, so rows reflect any change to the banner.
        adapter.notifyDataSetChanged();
    }

    private void loadAds() {
        // The cast holds because createAccessor returns an AllAppsFragment, and
        // AccessActivity.onCreate has already set the accessor when this runs.
        sendAccessEvent(new LoadMyTargetAdsEvent((AllAppsFragment) getAccessor()));
    }

    @Override
    @NonNull
    protected AccessorFragment createAccessor() {
        return new AllAppsFragment();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.AllAppsPromoActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.AllAppsPromoActivity");
        super.onStart();
    }
}
