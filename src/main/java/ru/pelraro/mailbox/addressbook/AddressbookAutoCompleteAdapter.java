/*
 * Autocomplete adapter over the app's own contact provider. Typed text goes to ContactFilter,
 * whose performFiltering calls search on the Filter's worker thread; publishResults then swaps the
 * list and notifies the view. The login is set separately and must be set before filtering, or
 * every search comes back empty.
 */
package ru.pelraro.mailbox.addressbook;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mailbox.content.contact.Contact;

/**
 * Suggests entries of one account's address book whose address or names contain a word starting
 * with the typed text, by priority.
 */
public class AddressbookAutoCompleteAdapter extends BaseAdapter implements AddressBookAdapter {

    private static final int MAX_SUGGESTIONS = 20;
    /**
     * Column order matters: search reads rows by index 0 to 6 in exactly this order.
     */
    private static final String[] PROJECTION = {"_id", "email", "name", "lastname", "display_name", "priority", "account"};

    private final Context mContext;
    private final ContactFilter mFilter = new ContactFilter();
    /**
     * Volatile because search reads it on the Filter's worker thread, not the thread that set it.
     */
    private volatile String mLogin;
    /**
     * Starts as an immutable empty list; publishResults replaces it and never mutates it.
     */
    private List<Contact> mContacts = Collections.emptyList();

    public AddressbookAutoCompleteAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public void setFilterValue(String value) {
        // Filter.filter only queues the work; results arrive later through publishResults, not
        // before this returns.
        mFilter.filter(value);
    }

    public ContactFilter getContactFilter() {
        return mFilter;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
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
        // layout, showing the name above the address.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Contact contact = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getEmail());
        return view;
    }

    List<Contact> search(String text) {
        List<Contact> result = new ArrayList<>();
        // An empty login or empty text returns no suggestions without querying the provider.
        if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(text)) {
            return result;
        }
        // For "  Ann " the word is "ann". The pattern "ann%" matches a column that starts with it,
        // and "% ann%" matches it after any space, so both "Ann Lee" and "Lee Ann" match.
        String word = text.trim().toLowerCase(Locale.getDefault());
        String start = word + "%";
        String inner = "% " + word + "%";
        Cursor cursor = mContext.getContentResolver().query(Contact.CONTENT_URI, PROJECTION,
                "account = ? AND (email_words LIKE ? OR email_words LIKE ? OR name_words LIKE ? OR name_words LIKE ?)",
                new String[]{mLogin, start, inner, start, inner}, "priority DESC, display_name");
        // A null cursor is treated as no match.
        if (cursor == null) {
            return result;
        }
        try {
            // Stops at MAX_SUGGESTIONS even if the cursor has more rows; the provider's sort
            // decides which rows are kept.
            while (cursor.moveToNext() && result.size() < MAX_SUGGESTIONS) {
                Contact contact = new Contact(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6));
                contact.setId(cursor.getLong(0));
                result.add(contact);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return result;
    }

    /**
     * Searches in the background and shows the result; public so another adapter can drive it.
     */
    public class ContactFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes null text, which search treats as empty.
            List<Contact> contacts = search(constraint == null ? null : constraint.toString());
            FilterResults results = new FilterResults();
            results.values = contacts;
            results.count = contacts.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Null results, or results with null values, become an empty list.
            mContacts = results != null && results.values != null ? (List<Contact>) results.values
                    : Collections.<Contact>emptyList();
            if (mContacts.isEmpty()) {
                // An empty result invalidates the data so the dropdown drops its rows; otherwise
                // the view is told the data changed.
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Choosing a suggestion puts its address into the field, not its display name.
            return resultValue instanceof Contact ? ((Contact) resultValue).getEmail() : super.convertResultToString(resultValue);
        }
    }
}
