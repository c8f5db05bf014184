/*
 * Exercises mail filters end to end: the filter editor, the filters list reached from account
 * settings, and the stub server's store, which applies saved filters on delivery. setUp signs in
 * and runs one mail sync command to completion, so the account's folders are stored before the
 * editor's folder picker needs them. open builds the editor for adding, with sender addresses, or
 * editing, with a filter id, and pickFolder picks a destination by name from the folder dialog.
 * Each test then saves and checks either the server's filter list, where later mail lands, or the
 * refusal of a sender another filter already takes.
 */
package ru.pelraro.fragments.mailbox;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import com.my.mail.R;

import ru.pelraro.TestServer;
import ru.pelraro.mailapp.ChooseAccountActivity;
import ru.pelraro.mailapp.FiltersSettingsActivity;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.NewFilterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Filters: adding a filter from its screen saves it on the server, where it moves the
 * sender's next mail; editing it changes the saved filter and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Account signed in by setUp; every editor intent passes it as account_name.
     */
    private static final String USER = "user@example.org";
    private MailServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        TestServer.signIn(mServer, USER, "secret");
        // The inbox refresh the mailbox runs after sign-in stores the account's folders.
        CommonDataManager dataManager = CommonDataManager.from(RuntimeEnvironment.getApplication());
        // Built from the mailbox context and run through the request arbiter; the returned
        // callbacks object reports when the command is done.
        final Command<?, ?> sync = PushFilterKey.from(RuntimeEnvironment.getApplication())
                .createSyncCommand(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 20));
        final CommandCallbacks<?> done = sync.execute(RequestArbiter.fromContext(RuntimeEnvironment.getApplication()));
        // Blocks until the sync finishes, so no test starts before the folders exist.
        TestServer.await(done::isDone);
    }

    /**
     * The action string is read from resources. "add" puts all extras into from_emails, and any
     * other action is treated as an edit that passes only the first extra as filter_id, so an edit
     * call with no extra throws at extras[0].
     */
    private NewFilterActivity open(String action, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFilterActivity.class)
                .setAction(RuntimeEnvironment.getApplication().getString(action.equals("add")
                        ? R.string.action_add_filter : R.string.action_edit_filter))
                .putExtra("account_name", USER);
        if (action.equals("add")) {
            intent.putExtra("from_emails", extras);
        } else {
            intent.putExtra("filter_id", extras[0]);
        }
        return Robolectric.buildActivity(NewFilterActivity.class, intent).setup().visible().get();
    }

    private static void pickFolder(final NewFilterActivity activity, String name) {
        // Tapping moveTo opens the folder dialog under the tag FOLDER_SELECTION_DIALOG.
        activity.findViewById(R.id.moveTo).performClick();
        // Waits for the dialog and for more than one row, because the folder list fills in after
        // the dialog appears.
        TestServer.await(() -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FOLDER_SELECTION_DIALOG");
            return dialog != null && dialog.getDialog() != null
                    && ((AlertDialog) dialog.getDialog()).getListView().getCount() > 1;
        });
        ListView list = ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FOLDER_SELECTION_DIALOG")).getDialog()).getListView();
        // Rows are matched by equality with the name, so the adapter items are expected to be the
        // folder names themselves; the click passes the row position as both position and id.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row matches the name, and it fails the test.
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void filterAddedOnASenderMovesItsNextMail() {
        final NewFilterActivity activity = open("add", "news@shop.org");
        pickFolder(activity, "Archive");
        // clickMenuItem returns whether the save item was found and handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.toolbar_action_save_filter));
        final MailStore.Account account = mServer.getStore().getAccount(USER);
        // Saving goes to the server asynchronously and the editor finishes afterwards, so both
        // conditions are awaited together.
        TestServer.await(() -> !account.filters.isEmpty() && activity.isFinishing());

        // Delivery into the store runs the saved filters: the filtered sender's mail goes to
        // ARCHIVE and the other sender's stays in INBOX.
        MailStore.Message next = mServer.getStore().deliver("Shop", "news@shop.org", USER, "Sale", "<p>50%</p>");
        MailStore.Message other = mServer.getStore().deliver("Friend", "friend@example.org", USER, "Hi", "<p>hi</p>");
        assertEquals(MailStore.ARCHIVE, next.folder);
        assertEquals(MailStore.INBOX, other.folder);
    }

    @Test
    public void filterListFromTheAccountSettingsEditsTheSavedFilter() {
        MailStore.Account account = mServer.getStore().getAccount(USER);
        // Saved straight into the store with no id, one sender and ARCHIVE, so the app can only
        // learn of it by fetching from the server.
        final MailStore.Filter filter = mServer.getStore().saveFilter(account, null,
                Arrays.asList("news@shop.org"), MailStore.ARCHIVE, false, Collections.<String>emptyList());
        Application app = RuntimeEnvironment.getApplication();
        // Given the FILTERS action, the chooser starts the settings screen; that started intent is
        // captured and used to build the screen.
        Activity chooser = Robolectric.buildActivity(ChooseAccountActivity.class, new Intent(app, ChooseAccountActivity.class)
                .putExtra(app.getString(R.string.extra_action), "FILTERS")).setup().get();
        Intent settingsIntent = shadowOf(chooser).getNextStartedActivity();
        ActivityController<FiltersSettingsActivity> screen = Robolectric.buildActivity(FiltersSettingsActivity.class, settingsIntent).setup();
        Activity settings = screen.get();
        final ListView list = settings.findViewById(R.id.filters_list);
        TestServer.await(() -> list.getCount() == 1);
        // Each row is the filter_description string with the sender and the folder name filled in.
        assertEquals(app.getString(R.string.filter_description, "news@shop.org", "Archive"), list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        // Pausing and stopping the list puts it behind the editor, as a real start would; the
        // later restart and resume bring it back in the foreground.
        screen.pause().stop();
        final NewFilterActivity editor = Robolectric.buildActivity(NewFilterActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        // The editor has to load the filter and show its current folder before a new one is
        // picked.
        TestServer.await(() -> "Archive".contentEquals(((TextView) editor.findViewById(R.id.folder)).getText()));
        pickFolder(editor, "Social");
        assertTrue(shadowOf(editor).clickMenuItem(R.id.toolbar_action_save_filter));
        // The same store object is changed in place: its folder becomes SOCIALS and the count
        // stays at one, so editing does not add a second filter.
        TestServer.await(() -> filter.folder == MailStore.SOCIALS && editor.isFinishing());
        assertEquals(1, account.filters.size());

        // Back on the list, it shows the filter's new folder.
        screen.restart().resume();
        // Polled until the refreshed row shows the new folder.
        TestServer.await(() -> app.getString(R.string.filter_description, "news@shop.org", "Social").equals(list.getItemAtPosition(0)));
    }

    @Test
    public void aSenderThatAnotherFilterTakesIsRefused() {
        final MailStore.Account account = mServer.getStore().getAccount(USER);
        // A filter on the server already owns this sender.
        mServer.getStore().saveFilter(account, null, Arrays.asList("news@shop.org"), MailStore.ARCHIVE, false,
                Collections.<String>emptyList());
        Application app = RuntimeEnvironment.getApplication();
        // The filter list refreshes the account's filters from the server.
        final ListView list = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)
                .putExtra("account_name", USER)).setup().get().findViewById(R.id.filters_list);
        // Waiting for the one row makes sure the refresh has finished before the editor opens.
        TestServer.await(() -> list.getCount() == 1);

        final NewFilterActivity activity = open("add", "news@shop.org");
        pickFolder(activity, "Social");
        // The return value is ignored here; the outcome is read from the toast instead.
        shadowOf(activity).clickMenuItem(R.id.toolbar_action_save_filter);
        TestServer.await(() -> app.getString(R.string.filter_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the refused save the store still holds one filter and the editor stays open.
        assertEquals(1, account.filters.size());
        assertFalse(activity.isFinishing());
    }
}
