/*
 * Supplies the filter choices for a mail list's spinner. The constructor builds the list once from
 * the Filter values, dropping WITH_ATTACHMENTS when the mailbox context does not support
 * attachments search, and every position indexes into that list. The selected position picks the
 * current filter, which the drop-down rows mark. Changing the selection refreshes the views and
 * logs an analytics event. getMaxItemWidth measures each filter's drop-down row with and without
 * the indicator and returns the widest result.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

public class MailListFiltersAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Filter> filters;
    /**
     * Starts at 0, the first kept filter. getCurrentFilter indexes the list with it, so
     * setSelectedPosition must get a value below getCount().
     */
    private int selectedPosition = 0;

    /**
     * Passed to every Filter.getView call. setFolder replaces it and redraws the views.
     */
    private MailBoxFolder folder;

    public MailListFiltersAdapter(Context context, MailBoxFolder folder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.folder = folder;
        filters = loadFilters(context);
    }

    /**
     * Keeps the enum's declaration order, so positions follow Filter.values() minus any skipped
     * entry. For example, if WITH_ATTACHMENTS is third and unsupported, the fourth filter moves to
     * position 2.
     */
    private ArrayList<Filter> loadFilters(Context context) {
        boolean supportsAttachments = Locator.from(context).locate(CommonDataManager.class)
                .getMailboxContext()
                .isFeatureSupported(MailFeature.ATTACHMENTS_SEARCH);
        ArrayList<Filter> newFilters = new ArrayList<>();
        for (Filter filter : Filter.values()) {
            if (filter != Filter.WITH_ATTACHMENTS || supportsAttachments) {
                newFilters.add(filter);
            }
        }
        return newFilters;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return getFilterAt(position);
    }

    public Filter getFilterAt(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. The list is built only in the constructor, so the ids
        // stay stable for the adapter's lifetime.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filter filter = filters.get(position);
        // convertView is ignored here; Filter.getView builds the closed-spinner view for the
        // current folder on every call.
        return filter.getView(context, inflater, parent, folder);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Filter filter = getFilterAt(position);
        // Unlike getView, this passes convertView on for reuse. The boolean is true only for the
        // row of the current filter.
        return filter.getDropDownView(inflater, filter.equals(getCurrentFilter()), convertView, parent);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Re-selecting the same position does nothing, so no redundant refresh or duplicate
        // analytics event is produced.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifySelectionChanged();
        }
    }

    @Analytics
    private void notifySelectionChanged() {
        // Refreshes first so the drop-down redraws with the indicator on the newly current filter.
        notifyDataSetChanged();
        final Context appContext = getContext();
        final Map<String, String> analyticsMap = new LinkedHashMap<>();
        analyticsMap.put("Action", "SelectFilter");
        // The value is the filter's toString() form, taken after selectedPosition has already
        // changed.
        analyticsMap.put("Filter", String.valueOf(getCurrentFilter()));
        // A context that implements AnalyticsExempt still gets the refresh but logs no event.
        if (!(appContext instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(appContext).logEvent("MessageList_Action", analyticsMap);
        }
    }

    public Context getContext() {
        return context;
    }

    @Keep
    public Filter getCurrentFilter() {
        return filters.get(selectedPosition);
    }

    public MailBoxFolder getFolder() {
        return folder;
    }

    public void setFolder(MailBoxFolder folder) {
        this.folder = folder;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getMaxItemWidth() {
        int maxWidth = 0;
        for (Filter item : filters) {
            // Each filter is measured both ways because the indicator can change the row's width;
            // the loop keeps the larger of the two.
            maxWidth = Math.max(maxWidth, Math.max(measureFilter(item, false), measureFilter(item, true)));
        }
        return maxWidth;
    }

    // Measures the unconstrained width of the filter's drop-down view.
    public int measureFilter(Filter filter, boolean showIndicator) {
        View view = filter.getDropDownView(inflater, showIndicator, null, null);
        // An UNSPECIFIED spec ignores its size, so 0 places no limit and the view reports its
        // natural width.
        final int maxSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The view is inflated without a parent, so it is given the layout params a list row would
        // have before it is measured.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(maxSpec, maxSpec);
        return view.getMeasuredWidth();
    }

}
