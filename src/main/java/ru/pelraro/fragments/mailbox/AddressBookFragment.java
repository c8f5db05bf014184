/*
 * Builds a RecyclerView whose adapter, ContactsPermissionAdapter, wraps the contacts adapter and
 * adds the permission row; the same wrapper feeds ContactsItemDecoration, so section letters use
 * the wrapper's positions. On every resume the contacts of the current profile's login are read
 * from the contacts content provider and handed to the wrapper. Contact taps go to a host
 * implementing OnMailActivityCreate, and a permission result refreshes the permission row.
 * SizeCategoryMapper is a separate helper that rounds sizes up to multiples of a step.
 */
package ru.pelraro.fragments.mailbox;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.PermissionRequester;
import ru.pelraro.fragments.ShowCounterFactory;
import ru.pelraro.fragments.adapter.ContactsListAdapter;
import ru.pelraro.fragments.adapter.ContactsPermissionAdapter;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.ui.OnMailActivityCreate;
import ru.pelraro.ui.RequestCode;

/**
 * The account's address book, by name, with a row asking for the contacts permission on top; the
 * tapped contact goes to the host.
 */
public class AddressBookFragment extends BaseMailFragment implements PermissionRequester, ContactsListAdapter.OnContactClickListener {

    /**
     * The column order must match the indexes read in loadContacts: 0 email, 1 name, 2 lastname, 3
     * display_name, 4 priority, 5 account.
     */
    private static final String[] PROJECTION = {"email", "name", "lastname", "display_name", "priority", "account"};

    private ContactsListAdapter mContactsAdapter;
    private ContactsPermissionAdapter mAdapter;

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_book_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mContactsAdapter = new ContactsListAdapter(getActivity(), this);
        mAdapter = new ContactsPermissionAdapter(getActivity(), mContactsAdapter, this,
                ShowCounterFactory.create(getActivity()));
        list.setAdapter(mAdapter);
        // The wrapper is the decoration's provider, so its permission row counts as a leading row
        // with no letter.
        list.addItemDecoration(new ContactsItemDecoration(mAdapter, getResources().getDimensionPixelSize(R.dimen.contacts_section_width)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so contacts added meanwhile, or readable after a grant, show
        // up.
        mAdapter.updateContacts(loadContacts());
    }

    private List<Contact> loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        MailboxProfile profile = getDataManager().getMailboxContext().getProfile();
        // With no profile, and below with a null cursor, the list is empty.
        if (profile == null) {
            return contacts;
        }
        // Only contacts of this account's login, ordered by display_name.
        Cursor cursor = getActivity().getContentResolver().query(Contact.CONTENT_URI, PROJECTION, "account = ?",
                new String[]{profile.getLogin()}, "display_name");
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                // Rows with an empty email are skipped.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
                }
            }
        } finally {
            // Closed in finally, also when reading a row throws.
            cursor.close();
        }
        return contacts;
    }

    @Override
    public void onContactClick(Contact contact) {
        // Taps are ignored when the host does not implement OnMailActivityCreate.
        if (getActivity() instanceof OnMailActivityCreate) {
            ((OnMailActivityCreate) getActivity()).onContactPicked(contact);
        }
    }

    @Override
    public void requestPermission(Permission permission) {
        requestPermissionsFor(java.util.Collections.singletonList(permission), RequestCode.REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mAdapter is null until onCreateView has run; the row is refreshed on any result,
        // whatever the request code or grant.
        if (mAdapter != null) {
            // granted: the row asking for the permission goes
            mAdapter.refreshPermissionItem();
        }
    }

    /**
     * Puts an address book size into a category for analytics: sizes up to the step count as the
     * step's multiple they reach; an empty book is not reported.
     */
    public static class SizeCategoryMapper {
        private final int mStep;
        private boolean mIgnored;

        public SizeCategoryMapper(String step) {
            int value;
            try {
                // A null or non-numeric step falls back to 1, and zero or negative values are
                // raised to 1, so the division in getCategory never divides by zero.
                value = Integer.parseInt(step);
            } catch (NumberFormatException e) {
                value = 1;
            }
            mStep = Math.max(1, value);
        }

        /**
         * E.g. with step 50: 1..50 gives 50, 51..100 gives 100; 0 gives 0 and marks it ignored.
         */
        public int getCategory(int size) {
            // The flag describes only the latest call; negative sizes are ignored too.
            mIgnored = size <= 0;
            // Rounds up to the next multiple of the step, e.g. step 50 and size 120: (120 + 49) /
            // 50 = 3, times 50 gives 150.
            return mIgnored ? 0 : ((size + mStep - 1) / mStep) * mStep;
        }

        public boolean isIgnored() {
            return mIgnored;
        }
    }
}
