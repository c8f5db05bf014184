/*
 * Puts an optional contacts-permission row in front of a contacts RecyclerView list by composing
 * two adapters. PermissionItemAdapter contributes one row while the show counter allows it and
 * READ_CONTACTS is not granted, and zero rows otherwise. AdapterGroup maps each global position
 * either to that row or, shifted by its count, to ContactsListAdapter. Decoration drawables and
 * section ids are translated the same way, and the permission row has no drawable and section -1.
 * Tapping the row asks the PermissionRequester for the permission; the row count is only
 * recomputed when refreshPermissionItem is called.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.PermissionRequester;
import ru.pelraro.fragments.ShowCounter;
import ru.pelraro.fragments.mailbox.ContactsItemDecoration;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;

public class ContactsPermissionAdapter extends CompositeAdapter<Void> implements ContactsItemDecoration.DecorationProvider {

    private ContactsListAdapter contacts;
    private PermissionItemAdapter permissionAdapter;
    /**
     * Assigned by the package-private constructor, which every public construction passes through,
     * so onBindViewHolder can rely on it being set.
     */
    private ShowCounter counter;

    public ContactsPermissionAdapter(Activity activity, ContactsListAdapter contactsAdapters, PermissionRequester fragment, ShowCounter counter) {
        this(activity, contactsAdapters, fragment, counter, new PermissionChecker(activity, Permission.READ_CONTACTS));
    }

    ContactsPermissionAdapter(Activity activity, ContactsListAdapter contactsAdapters, PermissionRequester fragment, ShowCounter counter, PermissionChecker permissionChecker) {
        // The permission adapter is created here so one instance is both registered in the
        // composite and kept in the field; counter is set afterwards because this() must come
        // first.
        this(new PermissionItemAdapter(activity, fragment, counter, permissionChecker), contactsAdapters);
        this.counter = counter;
    }

    private ContactsPermissionAdapter(PermissionItemAdapter permissionAdapter, ContactsListAdapter contactsAdapters) {
        // Adapter order must match getPositionInfo, which treats index 0 as the permission row and
        // index 1 as the contacts.
        super(new AdapterGroup(permissionAdapter, contactsAdapters), new RecyclerView.Adapter[]{permissionAdapter, contactsAdapters});
        contacts = contactsAdapters;
        this.permissionAdapter = permissionAdapter;
    }

    public void updateContacts(List<Contact> contacts) {
        // Equal lists cause no notifications; otherwise both the inner contacts adapter and the
        // composite are notified.
        if (!contacts.equals(this.contacts.getContacts())) {
            this.contacts.setContacts(contacts);
            this.contacts.notifyDataSetChanged();

            notifyDataSetChanged();
        }
    }

    @Override
    public Drawable getDrawable(int position) {
        // Positions are global. Example: with the permission row shown, position 3 maps to contact
        // 2; with the row hidden, it maps to contact 3.
        if (position < permissionAdapter.getItemCount()) {
            return null;
        }

        return contacts.getDrawable(position - permissionAdapter.getItemCount());
    }

    @Override
    public int getSectionId(int position) {
        if (position < permissionAdapter.getItemCount()) {
            return -1;
        }

        return contacts.getSectionId(position - permissionAdapter.getItemCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Records a show only when the permission row is present at position 0, so binding a plain
        // contact there records nothing.
        if (position == 0 && !counter.isShownReported() && permissionAdapter.getItemCount() > 0) {
            counter.recordShow();
        }

        super.onBindViewHolder(holder, position);
    }

    public boolean isSingleItem() {
        return permissionAdapter.getItemCount() == 1;
    }

    @Override
    public Drawable getDefaultDrawable() {
        return contacts.getDefaultDrawable();
    }

    @Override
    public int getCount() {
        // Reports only the permission rows (0 or 1), not the contacts.
        return permissionAdapter.getItemCount();
    }

    public void refreshPermissionItem() {
        permissionAdapter.refresh();
    }

    /**
     * Routes positions and observer registration across the two adapters; each observer is added
     * to every adapter, so changes in either one reach it.
     */
    private static class AdapterGroup implements ObserverRegistrar<RecyclerView.AdapterDataObserver> {
        private final RecyclerView.Adapter[] adapters;

        public AdapterGroup(RecyclerView.Adapter... adapters) {
            this.adapters = adapters;
        }

        @Override
        public ConvertPositionInfo getPositionInfo(int position) throws IndexOutOfBoundsException {
            // Positions of the first adapter get an offset view type, the rest are shifted into the second adapter
            int firstAdapterCount = adapters[0].getItemCount();
            if (position < firstAdapterCount) {
                return new ConvertPositionInfo<>(0, 0, 16777215 + position);
            } else {
                // The local position and the last value are both the position minus the permission
                // row count; with the row shown, global 4 becomes 3 in adapter 1.
                return new ConvertPositionInfo<>(position - firstAdapterCount, 1, position - firstAdapterCount);
            }
        }

        @Override
        public void onChanged() {
        }

        @Override
        public void registerObserver(RecyclerView.AdapterDataObserver observer) {
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterObserver(RecyclerView.AdapterDataObserver observer) {
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }
    }

    static class PermissionItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final PermissionChecker permissionChecker;
        private final PermissionRequester fragment;
        private final Activity activity;
        private final ShowCounter counter;
        /**
         * Cached count that stays fixed after construction until refresh recomputes it, so
         * granting the permission does not hide the row by itself.
         */
        private int itemCount;

        public PermissionItemAdapter(Activity activity, PermissionRequester fragment, ShowCounter counter, @NonNull PermissionChecker permissionChecker) {
            this.counter = counter;
            this.fragment = fragment;
            this.activity = activity;
            this.permissionChecker = permissionChecker;
            itemCount = computeItemCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_permission_bigger_list_item, parent, false);
            // The whole row is the click target, handled by this adapter's onClick.
            view.setOnClickListener(this);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public int computeItemCount() {
            // 1 only when the counter still allows showing and the permission is not granted yet;
            // otherwise 0, and the row is hidden.
            return counter.shouldShow() && !permissionChecker.check(activity) ? 1 : 0;
        }

        @Override
        public void onClick(View v) {
            // Only requests the permission; the row stays until refresh runs and computeItemCount
            // sees it granted.
            fragment.requestPermission(Permission.READ_CONTACTS);
        }

        public void refresh() {
            itemCount = computeItemCount();
            // Notifies even when the count is unchanged; the composite hears it through the
            // observers AdapterGroup registered.
            notifyDataSetChanged();
        }

        private class PermissionViewHolder extends RecyclerView.ViewHolder implements PositionListener {
            private int position;

            public PermissionViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onItemSelected(int position) {
                this.position = position;
            }

            @Override
            public void onItemRemoved(int position) {
            }
        }
    }
}
