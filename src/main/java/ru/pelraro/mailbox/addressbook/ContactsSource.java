/*
 * Adapter over the email filter of the device contacts provider. setQuery runs the lookup
 * synchronously on the calling thread, drops rows with no address or with the account's own
 * address, keeps at most twenty, and notifies the view. It has no Filter, so the caller decides
 * when and on which thread to query.
 */
package ru.pelraro.mailbox.addressbook;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;

/**
 * The device's contacts with an address matching the typed text, shown as a section of the
 * suggestions; needs the contacts permission. The account's own address is left out.
 */
public class ContactsSource extends BaseAdapter {

    private static final int MAX_CONTACTS = 20;
    /**
     * Read by index: 0 is the id, 1 the address, 2 the display name.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY};

    private final Context mContext;
    /**
     * Compared with equalsIgnoreCase, so a difference only in letter case does not keep the
     * account's own address in the list.
     */
    private final String mAccountName;
    private List<Contact> mContacts = Collections.emptyList();

    public ContactsSource(Context context, String accountName) {
        mContext = context.getApplicationContext();
        mAccountName = accountName;
    }

    /**
     * Reads the matching contacts at once; an empty query shows none.
     */
    public void setQuery(String query) {
        // Null and empty queries both clear the list, and notifyDataSetChanged is called in either
        // case.
        mContacts = TextUtils.isEmpty(query) ? Collections.<Contact>emptyList() : load(query);
        notifyDataSetChanged();
    }

    private List<Contact> load(String query) {
        List<Contact> contacts = new ArrayList<>();
        // The query is URI-encoded before being appended as the filter path segment, so spaces or
        // slashes in it cannot break the URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(query));
        // No selection or sort order is given, so both matching and order are left to the
        // provider.
        Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, null);
        // A null cursor yields no contacts.
        if (cursor == null) {
            return contacts;
        }
        try {
            // The cap counts only kept rows. For example, if the first row is the account itself,
            // twenty other contacts can still follow.
            while (cursor.moveToNext() && contacts.size() < MAX_CONTACTS) {
                String email = cursor.getString(1);
                if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase(mAccountName)) {
                    // Only the address and display name are known here; the other Contact fields
                    // are null and priority is 0.
                    Contact contact = new Contact(email, null, null, cursor.getString(2), 0, null);
                    // The provider's data row id, which getItemId returns.
                    contact.setId(cursor.getLong(0));
                    contacts.add(contact);
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mContacts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise it inflates the platform two-line
        // layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Contact contact = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getEmail());
        return view;
    }
}
