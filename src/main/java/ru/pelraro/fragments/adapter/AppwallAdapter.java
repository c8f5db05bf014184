/*
 * Feeds a list view from a private copy of the banner list, and reports each banner's show to
 * MyTargetAdsManager at most once per adapter, at the first getView for it.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.target.nativeads.banners.NativeAppwallBanner;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.appwall.MyTargetAdsManager;

/**
 * The app-wall list: one row per banner (title and description); each banner's show is reported
 * the first time its row is drawn.
 */
public class AppwallAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept across setItems, so a banner that stays in the new list is not reported again;
     * membership uses the banner's equals and hashCode.
     */
    private final Set<NativeAppwallBanner> reportedShows = new HashSet<>();
    private List<NativeAppwallBanner> banners;

    public AppwallAdapter(List<NativeAppwallBanner> banners, Context context) {
        // Copied so later changes to the caller's list do not shift rows under the list view.
        this.banners = new ArrayList<>(banners);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<NativeAppwallBanner> banners) {
        this.banners = new ArrayList<>(banners);
        notifyDataSetChanged();
    }

    public NativeAppwallBanner getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setItems reorders the banners.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.appwall_item, parent, false);
        NativeAppwallBanner banner = getBanner(position);
        ((TextView) view.findViewById(R.id.appwall_title)).setText(banner.getTitle());
        ((TextView) view.findViewById(R.id.appwall_description)).setText(banner.getDescription());
        // add returns true only when the banner was not yet in the set, so redrawing a recycled
        // row skips the report.
        if (reportedShows.add(banner)) {
            MyTargetAdsManager.from(context).showBanner(banner);
        }
        return view;
    }
}
