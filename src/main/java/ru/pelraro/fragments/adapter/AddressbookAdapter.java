/*
 * Builds the address-book adapter. Normally this is a sectioned list: device contacts from
 * ContactsSource come first, then the autocomplete adapter's results. When the show counter or the
 * contacts permission rules that out, it falls back to the plain autocomplete adapter. Filtering
 * goes to the autocomplete adapter's contact filter, wrapped so the reported count includes the
 * contacts section and the query reaches ContactsSource on publish. Rendering row 0 records one
 * show on the counter.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ru.pelraro.fragments.ShowCounter;
import ru.pelraro.mailbox.addressbook.AddressBookAdapter;
import ru.pelraro.mailbox.addressbook.AddressbookAutoCompleteAdapter;
import ru.pelraro.mailbox.addressbook.ContactsSource;
import ru.pelraro.mailbox.content.Permission;

public class AddressbookAdapter extends SectionedAdapter implements AddressBookAdapter {
    private final AddressbookAutoCompleteAdapter addressbookAdapter;
    private final ShowCounter counter;
    private final ContactsSource contactsSource;

    private AddressbookAdapter(Activity activity, ShowCounter counter, String accountName) {
        super(activity);
        addressbookAdapter = new AddressbookAutoCompleteAdapter(activity);
        contactsSource = new ContactsSource(activity, accountName);
        this.counter = counter;
        // Contacts are added first, so they take the leading positions of the list.
        addSection(new Section(contactsSource));
        addSection(new Section(addressbookAdapter));
    }

    @Override
    protected View createView(String titleString, int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only row 0 counts, and isShownReported guards it so repeated binds of that row do not
        // record further shows while one is reported.
        if (position == 0 && !counter.isShownReported()) {
            counter.recordShow();
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public void setLogin(String login) {
        addressbookAdapter.setLogin(login);
    }

    @Override
    public void setFilterValue(String s) {
        addressbookAdapter.setFilterValue(s);
    }

    @Override
    public Filter getFilter() {
        return new AddressbookFilter(addressbookAdapter.getContactFilter());
    }

    /**
     * Builds the sectioned adapter only when the counter allows showing and the supplied
     * permission check passes; otherwise it returns a plain AddressbookAutoCompleteAdapter, so
     * callers must rely on AddressBookAdapter alone.
     */
    static AddressBookAdapter createAdapter(Activity activity, ShowCounter counter, String accountName, PermissionChecker permissionChecker) {
        if (counter.shouldShow() && permissionChecker.check(activity)) {
            return new AddressbookAdapter(activity, counter, accountName);
        }

        return new AddressbookAutoCompleteAdapter(activity);
    }

    public static AddressBookAdapter createAdapter(Activity activity, ShowCounter counter, String accountName) {
        return createAdapter(activity, counter, accountName, new PermissionChecker(activity.getApplicationContext(), Permission.READ_CONTACTS));
    }

    private class AddressbookFilter extends Filter {
        private final AddressbookAutoCompleteAdapter.ContactFilter delegate;

        private AddressbookFilter(AddressbookAutoCompleteAdapter.ContactFilter delegate) {
            this.delegate = delegate;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread. The contacts size is the one for the query set
            // by the previous publishResults, because setQuery only happens there. Example: 3
            // delegate matches plus 5 contacts give a count of 8.
            return new CountingFilterResults(delegate.performFiltering(constraint), contactsSource.getCount());
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null constraint becomes an empty contacts query; the cast holds because
            // performFiltering only returns CountingFilterResults, and the delegate gets its own
            // unwrapped results back.
            contactsSource.setQuery(constraint == null ? "" : constraint.toString());
            CountingFilterResults countedResults = (CountingFilterResults) results;
            delegate.publishResults(constraint, countedResults.getValues());
        }

        private class CountingFilterResults extends FilterResults {
            private CountingFilterResults(FilterResults values, int contactsSize) {
                // values keeps the delegate's whole FilterResults so getValues can hand it back
                // unchanged.
                count = values.count + contactsSize;
                this.values = values;
            }

            public FilterResults getValues() {
                return (FilterResults) values;
            }
        }
    }
}
