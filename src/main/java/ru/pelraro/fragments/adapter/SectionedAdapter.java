/*
 * Joins several ListAdapters into one ListView adapter, where each Section contributes an optional
 * title row plus its adapter's rows. Every position lookup walks the sections in order and
 * subtracts each section's row count until the position falls inside one. It then maps that
 * position to the title or to a local index in that section's adapter. View types are offset per
 * section after the shared title type 0, and any change in a section's adapter is forwarded as
 * this adapter's own change.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each an adapter with an optional title row (made by createView).
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Title rows of all sections share this type; section types start at 1.
     */
    private static final int TYPE_TITLE = 0;

    private final List<Section> sections = new ArrayList<>();
    /**
     * Registered on every section's adapter, so a change in any section redraws the whole list.
     */
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    protected SectionedAdapter(Context context) {
        super();
    }

    public void addSection(Section section) {
        sections.add(section);
        // Sections are appended, so a new section's rows follow all earlier ones.
        section.adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    protected abstract View createView(String titleString, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getRowCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position < section.getRowCount()) {
                // Example: a titled section of 3 items has rows 0..3. Position 0 gives local -1,
                // which is the title, and position 2 gives item 1.
                int local = position - section.getTitleRows();
                return local < 0 ? section.title : section.adapter.getItem(local);
            }
            position -= section.getRowCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows before it are added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Section section : sections) {
            // One for the shared title type plus every section's own types.
            count += section.adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Section section : sections) {
            if (position < section.getRowCount()) {
                int local = position - section.getTitleRows();
                // Example: with sections of 2 and 3 view types, an item of type 1 in the second
                // section gets 1 + 2 + 1 = 4.
                return local < 0 ? TYPE_TITLE : typeOffset + section.adapter.getItemViewType(local);
            }
            position -= section.getRowCount();
            typeOffset += section.adapter.getViewTypeCount();
        }
        // Positions past the end get IGNORE_ITEM_VIEW_TYPE, which ListView does not recycle.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Title rows are disabled, so not every row is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections) {
            if (position < section.getRowCount()) {
                int local = position - section.getTitleRows();
                // Title rows cannot be clicked; item rows defer to their section's adapter.
                return local >= 0 && section.adapter.isEnabled(local);
            }
            position -= section.getRowCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept because position is reduced while walking the sections; the title view and the
        // error message need the list position.
        int listPosition = position;
        for (Section section : sections) {
            if (position < section.getRowCount()) {
                int local = position - section.getTitleRows();
                // convertView is passed on unchanged; the per-section view types mean the list
                // only offers a view of the same type.
                return local < 0 ? createView(section.title, listPosition, convertView, parent)
                        : section.adapter.getView(local, convertView, parent);
            }
            position -= section.getRowCount();
        }
        throw new IndexOutOfBoundsException("No row " + listPosition);
    }

    /**
     * A part of the list: an adapter, with a title row above it when it has a title.
     */
    public static class Section {
        private final String title;
        private final ListAdapter adapter;

        public Section(ListAdapter adapter) {
            this(null, adapter);
        }

        public Section(String title, ListAdapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }

        private int getTitleRows() {
            return title != null ? 1 : 0;
        }

        private int getRowCount() {
            return adapter.getCount() + getTitleRows();
        }
    }
}
