/*
 * Backs a checkable contact list in which each row shows a checkbox, the display name and the
 * connect data, and rows are recycled through a holder kept in the view tag. Selection is stored
 * on the Contact objects themselves, not in the adapter. setContacts swaps in a list and marks
 * every entry selected, selectAll and toggleSelectAll change every flag and refresh the list, and
 * getSelectedContacts collects the checked entries in list order.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;

public class ContactSelectionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount and the selection methods work before setContacts is
     * called. A list given later is kept by reference, so its Contact objects are changed by the
     * selection calls.
     */
    private List<Contact> contacts = Collections.emptyList();

    public ContactSelectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's own id, so ids stay with contacts rather than with
        // positions.
        return getContact(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContactViewHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.reg_share_chooser_item, parent, false);
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        Contact contact = getContact(position);
        // The checkbox is reset from the contact on every bind, so a recycled row never shows the
        // previous contact's check state.
        holder.checkBox.setChecked(contact.isSelected());
        holder.nameView.setText(contact.getDisplayName());
        holder.dataView.setText(contact.getConnectData());
        return view;
    }

    public void setContacts(List<Contact> contacts) {
        // A null list becomes an empty list, so later loops and size checks need no null guard.
        this.contacts = contacts != null ? contacts : Collections.<Contact>emptyList();
        // Every newly set contact starts selected. selectAll already notifies, so this method
        // notifies twice.
        selectAll(true);
        notifyDataSetChanged();
    }

    public void clearContacts() {
        this.contacts = Collections.emptyList();
        // Invalidated rather than changed, which tells the list view the old data is no longer
        // valid.
        notifyDataSetInvalidated();
    }

    public void selectAll(boolean state) {
        for (Contact contact : contacts) {
            contact.setSelected(state);
        }

        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Example: with 3 of 3 selected, everything is deselected; with 2 of 3, everything is
        // selected; with an empty list, selectAll(true) loops over nothing.
        boolean allSelected = areAllSelected();
        selectAll(!allSelected);
    }

    public List<Contact> getSelectedContacts() {
        List<Contact> selectedContactList = new ArrayList<Contact>();

        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selectedContactList.add(contact);
            }
        }
        return selectedContactList;
    }

    private boolean areAllSelected() {
        // The getCount() > 0 term keeps an empty list from counting as all selected, so a toggle
        // on an empty list asks to select.
        return getSelectedContacts().size() == getCount() && getCount() > 0;
    }

    private static class ContactViewHolder {

        private CheckBox checkBox;
        private TextView nameView;
        private TextView dataView;

        private ContactViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            nameView = (TextView) view.findViewById(R.id.name);
            dataView = (TextView) view.findViewById(R.id.data);
        }
    }

}
