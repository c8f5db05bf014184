/*
 * Exercises the account settings screens against a mail server stub that is started and signed
 * into before each test. Every screen is reached the way a user would reach it: the mailbox menu
 * opens the settings, a preference row opens the account picker, and with one account the picker
 * goes straight on to that account's screen. start() turns each started intent into a built
 * activity. Checks then read both the UI and the stub's MailStore, using TestServer.await to wait
 * for asynchronous server work.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import ru.pelraro.TestServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account settings, opened from the settings through the account picker: folders on the
 * server, removing an account, changing the account's phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static final String USER = "user@example.org";
    /**
     * Stub server of the current test; folder() and enterCode() read its store.
     */
    private MailServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        TestServer.signIn(mServer, USER, "secret");
    }

    /**
     * Opens a settings entry from the mailbox's menu: the account picker, which opens the screen of the only account.
     */
    private static Activity openFromSettings(int title) {
        // Takes one extra step past the picker, which holds only while a single account is signed
        // in, as after setUp.
        return start(shadowOf(chooserFromSettings(title)).getNextStartedActivity());
    }

    private static Activity chooserFromSettings(int title) {
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        // Opens the settings through the menu item; the started intent is then built as a real
        // activity.
        shadowOf(mailbox).clickMenuItem(R.id.action_settings);
        Activity settings = start(shadowOf(mailbox).getNextStartedActivity());
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof android.preference.Preference
                    && settings.getString(title).contentEquals(((android.preference.Preference) item).getTitle())) {
                // Preference titles are compared by content since they are CharSequences.
                list.performItemClick(null, i, i);
            }
        }
        return start(shadowOf(settings).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // Builds whichever class the intent names, so one helper serves every screen; an
            // unknown class name fails the test as an AssertionError.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null only confirms the dialog; otherwise the first EditText found in the dialog gets the
        // text.
        if (text != null) {
            ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first view of the type, counting the view itself, or
     * null if none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflates a fresh row for each position instead of reading visible children, so rows
            // off screen or not yet laid out are still found; null means no row by that name.
            View row = adapter.getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.text)).getText())) {
                return row;
            }
        }
        return null;
    }

    private MailStore.Folder folder(String name) {
        // Returns the server's own folder object, so later renames are visible through it; null
        // when no folder has the name.
        for (MailStore.Folder folder : mServer.getStore().getAccount(USER).folders.values()) {
            if (folder.name.equals(name)) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void foldersAreCreatedRenamedAndDeletedOnTheServer() {
        Activity folders = openFromSettings(R.string.settings_folders);
        assertTrue(folders instanceof FoldersSettingsActivity);
        final ListView list = folders.findViewById(R.id.folders_list);
        folders.findViewById(R.id.add_folder).performClick();
        answerDialog("Shops");
        TestServer.await(() -> row(list, "Shops") != null);
        // Kept to check that the rename changes this very folder instead of making a new one.
        final MailStore.Folder shops = folder("Shops");

        row(list, "Shops").findViewById(R.id.edit).performClick();
        answerDialog("Stores");
        TestServer.await(() -> row(list, "Stores") != null);
        // The stored folder was renamed in place: Shops became Stores.
        assertEquals("Stores", shops.name);
        // Inbox has no visible delete button, so it cannot be removed from this screen.
        assertEquals(View.GONE, row(list, "Inbox").findViewById(R.id.delete).getVisibility());

        row(list, "Stores").findViewById(R.id.delete).performClick();
        // Passes no text, only confirming the deletion prompt.
        answerDialog(null);
        // The folder is gone from the list, and the next line checks it is gone from the server
        // too.
        TestServer.await(() -> row(list, "Stores") == null);
        assertNull(folder("Stores"));
    }

    /**
     * Opens the mailbox of the active account until its drawer lists the folder.
     */
    private static void drawerShows(String folder) {
        // A fresh mailbox for the active account; its drawer fills as folders arrive, so the await
        // polls the adapter until the name appears.
        ListView drawer = Robolectric.buildActivity(MailboxActivity.class).setup().get().findViewById(R.id.folders_list);
        TestServer.await(() -> {
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                if (folder.equals(((MailBoxFolderEntry) drawer.getAdapter().getItem(i)).getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pickerListsBothAccountsAndEachOpensItsFolders() {
        MailStore store = mServer.getStore();
        // Creates the folder directly on the server, then waits until the app lists it, before the
        // second account exists.
        store.changeFolder(store.getAccount(USER), "create", null, "Shops");
        drawerShows("Shops");
        String second = "second@example.org";
        // The second account gets its own folder, Trips, so that each folders screen can be told
        // apart.
        store.changeFolder(store.addAccount(second, "secret"), "create", null, "Trips");
        TestServer.signIn(mServer, second, "secret");
        drawerShows("Trips");
        Activity chooser = chooserFromSettings(R.string.settings_folders);
        ListView accounts = chooser.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        // Footer rows are left out, so only account entries are visited.
        for (int i = 0; i < accounts.getCount() - accounts.getFooterViewsCount(); i++) {
            View entry = accounts.getAdapter().getView(i, null, accounts);
            shown.add(((TextView) entry.findViewById(R.id.account_email)).getText().toString());
            // Each click starts that account's folders screen, which carries the login in the
            // account_login extra.
            accounts.performItemClick(entry, i, i);
            Activity folders = start(shadowOf(chooser).getNextStartedActivity());
            assertEquals(shown.get(i), folders.getIntent().getStringExtra("account_login"));
            ListView list = folders.findViewById(R.id.folders_list);
            // USER owns Shops and the second account owns Trips; the other account's folder must
            // be absent.
            String own = shown.get(i).equals(USER) ? "Shops" : "Trips";
            TestServer.await(() -> row(list, own) != null);
            assertNull(row(list, own.equals("Shops") ? "Trips" : "Shops"));
        }
        // Compared as sets because the test does not fix the picker's order.
        assertEquals(new HashSet<>(Arrays.asList(USER, second)), new HashSet<>(shown));
    }

    @Test
    public void removedAccountLeavesTheAppAtItsStart() {
        Activity delete = openFromSettings(R.string.settings_delete_account);
        assertTrue(delete instanceof DeleteAccountActivity);
        // Finds the delete button by its shown text rather than by an id.
        AddAccountTest.withText(delete.getWindow().getDecorView(), delete.getString(R.string.delete_account_button)).performClick();
        final Intent[] restart = new Intent[1];
        // Polls until account removal has ended in a newly started screen, kept in restart for the
        // checks below.
        TestServer.await(() -> (restart[0] = shadowOf(delete).getNextStartedActivity()) != null);
        assertEquals(SplashScreenActivity.class.getName(), restart[0].getComponent().getClassName());
        assertEquals(0, Authenticator.getAccountManagerWrapper(delete).getAccounts().length);
        // Both the system accounts and the app's own account list are empty.
        assertTrue(CommonDataManager.from(delete).getAccounts().isEmpty());
    }

    @Test
    public void phoneNumberIsChangedThroughItsFourSteps() {
        // The server holds the number with a plus and the account's user data holds it without
        // one; the screen is expected to show the plus form.
        mServer.getStore().getAccount(USER).phone = "+79991234567";
        Authenticator.getAccountManagerWrapper(RuntimeEnvironment.getApplication())
                .setUserData(new Account(USER, Authenticator.ACCOUNT_TYPE), "phone_number", "79991234567");
        final AccountPhoneSettingsActivity phone = (AccountPhoneSettingsActivity) openFromSettings(R.string.settings_phone);
        assertEquals("+79991234567", ((TextView) phone.findViewById(R.id.phone)).getText().toString());
        phone.findViewById(R.id.phone_change).performClick();
        // Change leads to PhoneConfirmFragment, the first confirmation step.
        awaitStep(phone, "PhoneConfirmFragment");

        // "000000x" is cut to its first six characters, "000000", which is refused with the
        // wrong-code toast.
        enterCode(phone, "000000x");
        TestServer.await(() -> phone.getString(R.string.phone_code_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // Null enters the code the server actually sent, which moves on to
        // OldPhoneConfirmFragment.
        enterCode(phone, null);
        awaitStep(phone, "OldPhoneConfirmFragment");

        ((EditText) phone.findViewById(R.id.phone)).setText("+7 (900) 000-00-01");
        phone.findViewById(R.id.phone_change).performClick();
        awaitStep(phone, "NewPhoneConfirmFragment");
        // Back from the new-number step returns to the previous step, and Change must then lead
        // forward again.
        phone.onBackPressed();
        awaitStep(phone, "OldPhoneConfirmFragment");
        phone.findViewById(R.id.phone_change).performClick();
        awaitStep(phone, "NewPhoneConfirmFragment");
        enterCode(phone, null);
        // The screen finishes only once the change has gone through.
        TestServer.await(phone::isFinishing);
        assertEquals("+79000000001", mServer.getStore().getAccount(USER).phone);
        // Both the server and the app's copy for USER hold the new number.
        assertEquals("+79000000001", AccountPhoneSettingsActivity.getAccountPhone(phone, USER));
    }

    private static Fragment step(AccountPhoneSettingsActivity activity) {
        // The current step is whichever fragment sits in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void awaitStep(final AccountPhoneSettingsActivity activity, final String name) {
        // Matches by simple class name, polling until the step has been replaced.
        TestServer.await(() -> step(activity) != null && step(activity).getClass().getSimpleName().equals(name));
    }

    /**
     * Types the code the server sent (or the given wrong one) and confirms it.
     */
    private void enterCode(AccountPhoneSettingsActivity activity, String code) {
        // The code is looked up on the server by the reg_token argument of the current step, so
        // that step must already be shown.
        String sent = mServer.getStore().getPhoneCode(step(activity).getArguments().getString("reg_token")).code;
        ((EditText) activity.findViewById(R.id.phone_code)).setText(code != null ? code.substring(0, 6) : sent);
        activity.findViewById(R.id.phone_confirm).performClick();
    }
}
