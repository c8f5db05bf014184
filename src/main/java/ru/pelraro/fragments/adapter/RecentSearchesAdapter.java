/*
 * Lists search suggestions. Each row shows the search text, a localized label for the search type
 * and an icon, and rows are recycled through a holder kept in the view tag. The constructor copies
 * the initial list, while setItems later stores the given list by reference and sets the icon mode
 * from whether that list is empty.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.mailbox.content.RecentMailboxSearch;

public class RecentSearchesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Replaced in the constructor by a copy of the argument, so a null argument throws there.
     */
    private List<RecentMailboxSearch> items = new ArrayList<RecentMailboxSearch>();
    /**
     * Chooses between the recent icon and the search icon for every row.
     */
    private boolean recentMode = true;

    public RecentSearchesAdapter(final Context context, final List<RecentMailboxSearch> items) {
        this.context = context;
        this.items = new ArrayList<RecentMailboxSearch>(items);
    }

    @Override
    public int getCount() {
        // Guards against a null list, which getSearchAt guards as well.
        return items != null ? items.size() : 0;
    }

    public RecentMailboxSearch getSearchAt(final int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public Object getItem(final int position) {
        return getSearchAt(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id comes from the search's hashCode, so searches that are equal by hashCode get the
        // same id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        RecentSearchViewHolder holder;

        // Only new rows build a holder; recycled rows reuse the one in their tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_suggest_recent, parent, false);
            final TextView textView = (TextView) view.findViewById(R.id.text);
            final TextView typeView = (TextView) view.findViewById(R.id.type);
            final ImageView iconView = (ImageView) view.findViewById(R.id.search_icon);
            view.setTag(new RecentSearchViewHolder(textView, typeView, iconView));

        }
        holder = (RecentSearchViewHolder) view.getTag();
        final RecentMailboxSearch search = getSearchAt(position);
        holder.titleView.setText(search.getSearchText());
        holder.typeView.setText(getSearchTypeLabel(search.getSearchType()));
        // The icon is chosen for every row from the adapter-wide mode, not per search.
        holder.iconView.setImageResource(recentMode ? R.drawable.ic_suggest_recent : R.drawable.ic_suggest_search);
        return view;
    }

    private String getSearchTypeLabel(final SearchMailsFragment.SearchType searchType) {
        int nameId;
        // FROM, TO and SUBJECT map to their own tab labels, while TEXT and any other value use the
        // tab_all label.
        switch (searchType) {
            case TEXT:
                nameId = R.string.tab_all;
                break;
            case FROM:
                nameId = R.string.tab_from;
                break;
            case TO:
                nameId = R.string.tab_to;
                break;
            case SUBJECT:
                nameId = R.string.tab_subject;
                break;
            default:
                nameId = R.string.tab_all;
        }
        return context.getString(nameId);
    }

    public void setItems(final List<RecentMailboxSearch> items) {
        // An empty list switches to recent mode. The list is stored as given, not copied.
        recentMode = items.size() == 0;
        this.items = items;
        notifyDataSetChanged();
    }

    private static final class RecentSearchViewHolder {
        final TextView titleView;
        final TextView typeView;
        final ImageView iconView;

        private RecentSearchViewHolder(final TextView titleView, final TextView typeView, final ImageView iconView) {
            this.titleView = titleView;
            this.typeView = typeView;
            this.iconView = iconView;
        }
    }
}
