/*
 * Drives the compose and address-book screens under Robolectric against a stub mail server holding
 * one signed-in account with two server-side contacts. Each test runs the address-book sync
 * adapter by hand, so those contacts are stored locally before any screen reads them. The first
 * test follows a contact pick from the recipient field through the address-book activity and back
 * as an activity result. The second registers a fake device-contacts provider and checks that its
 * rows reach the recipient suggestions only after the contacts permission is granted from the
 * address book's first row. The helpers wait for, or force, the UI state the assertions read.
 */
package ru.pelraro.fragments.mailbox;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import ru.pelraro.QueryOnlyProvider;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.sync.AddressBookSyncService;
import ru.pelraro.sync.SyncAdaptersTest;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.RunCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact picker and the recipient suggestions of the compose screen: the address book
 * comes from the server, the device's contacts join the suggestions once READ_CONTACTS is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Login of the one mailbox every test uses; setUp registers it on the stub server and signs in
     * with it.
     */
    private static final String ME = "alice@example.org";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Account returned by sign-in; both the sync-request check and the manual sync are keyed on
     * it.
     */
    private Account mAccount;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server is started for every test, so contacts and accounts never carry over
        // between tests.
        MailServerStub server = TestServer.start();
        MailStore.Account mailbox = server.getStore().addAccount(ME, "secret");
        // Insertion order matters: the book's first row is expected to be this contact, and only
        // the second contact matches the prefix "bo" used for suggestions.
        mailbox.contacts.add(new MailStore.Contact("ann@example.org", "Ann Lee"));
        mailbox.contacts.add(new MailStore.Contact("bob@example.org", "Bob"));
        mAccount = TestServer.signIn(server, ME, "secret");
    }

    @Test
    public void contactPickedInAddressBookGoesIntoRecipientField() throws Exception {
        WriteActivity compose = openCompose();
        // the compose screen asks for the address book to be synced; the sync manager runs it
        assertTrue(ShadowContentResolver.getStatus(mAccount, Contact.AUTHORITY).syncRequests > 0);
        // Runs the sync adapter directly instead of waiting for the requested sync, so both
        // contacts are stored before the address book opens.
        SyncAdaptersTest.sync(AddressBookSyncService.class, Contact.AUTHORITY, mAccount, new Bundle());
        CompoundLetterView to = (CompoundLetterView) compose.findViewById(R.id.to);
        to.findViewById(R.id.address_book).performClick();
        // The tap must start the book for a result; the captured intent is reused both to build
        // the book and to route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(AddressBookActivity.class.getName(), pick.intent.getComponent().getClassName());

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, pick.intent).setup().visible().get();
        RecyclerView list = (RecyclerView) book.findViewById(R.id.recycler_view);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        // Two rows, one per server contact, so no permission row is shown on this run.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(book.isFinishing());
        // Robolectric does not deliver results between separately built activities, so the book's
        // result code and data are handed to the compose screen by hand.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        // The recipient renders as the quoted display name followed by the address in angle
        // brackets.
        assertEquals("\"Ann Lee\" <ann@example.org>", to.getRecipients().get(0).toString());
    }

    @Test
    public void suggestionsTakeDeviceContactsOnceReadContactsIsGranted() throws Exception {
        SyncAdaptersTest.sync(AddressBookSyncService.class, Contact.AUTHORITY, mAccount, new Bundle());
        // Registers the fake device contacts under the system contacts authority; before the
        // grant, the suggestion for "bo" holds only the server contact.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        assertEquals("[bob@example.org]", suggestions(openCompose(), "bo"));

        // from the fifth run the address book asks for the contacts permission in its first row
        RunCounter.setRunsAfterUpdateImmCount(mApp, 5);
        // Built without an intent, unlike the first test; the run counter set above is what makes
        // the book add its permission row.
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) book.findViewById(R.id.recycler_view);
        layout(list);
        // Three rows: the permission prompt at position 0, followed by the two contacts.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(book).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // The permission is granted in Robolectric's application shadow before the callback, so
        // any later permission check the app makes sees it as granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        book.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the permission row is gone, leaving only the two contacts.
        assertEquals(2, list.getAdapter().getItemCount());

        // With the permission, the matching device contact joins the server contact, and the
        // expected order puts the device contact first.
        assertEquals("[bob.home@example.org, bob@example.org]", suggestions(openCompose(), "bo"));
    }

    /**
     * Types the prefix into the recipient field's auto-complete input and returns the e-mails of
     * the adapter's items as "[a, b]". Filtering is asynchronous, so the count is polled until it
     * is non-zero before the items are read.
     */
    private static String suggestions(WriteActivity compose, String typed) {
        AutoCompleteTextView input = (AutoCompleteTextView) ((CompoundLetterView) compose.findViewById(R.id.to)).getEditText();
        input.requestFocus();
        input.setText(typed);
        ListAdapter adapter = input.getAdapter();
        TestServer.await(() -> adapter.getCount() > 0);
        StringBuilder emails = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            emails.append(emails.length() > 0 ? ", " : "").append(((Contact) adapter.getItem(i)).getEmail());
        }
        return "[" + emails + "]";
    }

    /**
     * Zero measure specs (UNSPECIFIED) followed by a fixed 360 by 600 layout give the list a size,
     * so it creates view holders for its visible rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 360, 600);
    }

    /**
     * Starts the compose screen and returns only once the fragment in the fragment container has
     * created its view, because the tests look up its views after that.
     */
    private WriteActivity openCompose() {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, new Intent(mApp, WriteActivity.class)).setup().get();
        TestServer.await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return fragment != null && fragment.getView() != null;
        });
        return activity;
    }

    /**
     * The device's contacts: one person with an e-mail address.
     */
    public static class DeviceContactsProvider extends QueryOnlyProvider {
        /**
         * Answers every query with a cursor on the requested projection. The one row is added only
         * when the URI's last path segment is a prefix of the device address, so a segment "bo"
         * matches and "ann" does not. MatrixCursor needs the row length to equal the projection
         * length, so a three-column projection is expected.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("bob.home@example.org".startsWith(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{3L, "bob.home@example.org", "Bob Home"});
            }
            return cursor;
        }
    }
}
