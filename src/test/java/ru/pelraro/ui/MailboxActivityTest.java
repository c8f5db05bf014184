/*
 * Drives MailboxActivity against a MailServerStub that setUp starts with one account before each
 * test. Each test fills the stub's store, signs in, builds the activity, and polls with
 * TestServer.await until the mail list holds the expected subjects. Helpers read subjects from the
 * MailsFragment adapter, lay views out at a fixed size so RecyclerView rows exist, and tap rows
 * with touch events. Other helpers click drawer folders, pick toolbar filters and flip the threads
 * switch through Settings. Activities the app starts are only recorded, so tests build the next
 * screen from the recorded intent.
 */
package ru.pelraro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.TestServer;
import ru.pelraro.fragments.adapter.AccountSpinnerAdapter;
import ru.pelraro.fragments.adapter.MailListFiltersAdapter;
import ru.pelraro.fragments.mailbox.Filter;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mailbox screen from the launcher's target: the inbox of the stand-in's account, refresh, the
 * next page, another folder from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxActivityTest {

    /**
     * LOGIN is the account created in setUp. Tests deliver to it and sign in with it.
     */
    private static final String LOGIN = "user@example.org";
    private MailServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        // Every test depends on this account existing before mail is delivered to LOGIN.
        mServer.getStore().addAccount(LOGIN, "password");
    }

    private MailboxActivity open() {
        return open(LOGIN);
    }

    private MailboxActivity open(String login) {
        // Signing in happens before the activity is built, so the activity starts with the account
        // already signed in.
        TestServer.signIn(mServer, login, "password");
        return Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
    }

    private static MailsFragment mails(MailboxActivity activity) {
        // This returns null while the fragment is not attached yet, and subjects() allows for
        // that.
        return (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
    }

    /**
     * Returns an empty list until the fragment and its receiver exist, so await predicates can
     * poll from the very start. Subjects are in adapter order.
     */
    private static List<String> subjects(MailboxActivity activity) {
        List<String> subjects = new ArrayList<>();
        MailsFragment fragment = mails(activity);
        if (fragment != null && fragment.getReceiver() != null) {
            for (Object item : fragment.getReceiver().getAdapter().getItems()) {
                subjects.add(((MailItem<?>) item).getSubject());
            }
        }
        return subjects;
    }

    /**
     * Lays the list out in a phone's screen, so that its rows exist.
     */
    public static void layout(View view) {
        // Uses exact specs of 360 by 600 pixels, so the list always has a fixed viewport to fill
        // with rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 600);
    }

    /**
     * A finger's tap on the view (the rows answer touches, not clicks).
     */
    public static void tap(View view) {
        // Down and up land on the same point (10, 10) only 50 ms apart. That stays well short of
        // the one-second hold the long-press test uses.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void inboxListsMessagesAndRefreshBringsNewOne() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "First", "<p>1</p>");
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Second", "<p>2</p>");
        final MailboxActivity activity = open();
        TestServer.await(() -> subjects(activity).size() == 2);
        assertTrue(subjects(activity).contains("First"));

        mServer.getStore().deliver("Cid", "cid@example.org", LOGIN, "Third", "<p>3</p>");
        // Calls the fragment's refresh handler directly, as the pull-to-refresh gesture would.
        mails(activity).onRefresh();
        TestServer.await(() -> subjects(activity).size() == 3);
        // The newest mail comes first, so the just-delivered "Third" is at index 0.
        assertEquals("Third", subjects(activity).get(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // 65 mails are delivered and the first load stops at 60, which leaves 5 for the next page.
        for (int i = 0; i < 65; i++) {
            mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Mail " + i, "<p>" + i + "</p>");
        }
        final MailboxActivity activity = open();
        TestServer.await(() -> subjects(activity).size() == 60);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A scroll position only takes effect on layout. Laying the list out and drawing it into a
        // bitmap runs a full frame that reaches the last row, and reaching it requests the next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        list.draw(new Canvas(Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888)));
        TestServer.await(() -> subjects(activity).size() == 65);
    }

    /**
     * The mail was seen in the inbox before the server moved it: its thread has a representation
     * in each folder. The device turned (the screen recreated), the folder stays named.
     */
    @Test
    public void folderFromTheDrawerShowsItsMail() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Inbox mail", "<p>1</p>");
        MailStore.Message moved = mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Archived mail", "<p>2</p>");
        TestServer.signIn(mServer, LOGIN, "password");
        ActivityController<MailboxActivity> mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible();
        final MailboxActivity activity = mailbox.get();
        final ListView folders = (ListView) activity.findViewById(R.id.folders_list);
        TestServer.await(() -> subjects(activity).size() == 2);
        // The message is moved on the server only after the app has listed it in the inbox, so the
        // app holds it under both folders.
        moved.folder = MailStore.ARCHIVE;
        MailBoxFolderEntry archive = clickFolder(folders, MailStore.ARCHIVE);
        // The test waits for both the folder id and the contents, so a stale inbox list cannot
        // pass for the archive.
        TestServer.await(() -> mails(activity).getFolderId() == MailStore.ARCHIVE
                && subjects(activity).equals(Collections.singletonList("Archived mail")));
        layout(activity.findViewById(R.id.toolbar));
        // the folder's list filter shows its name in place of the title
        assertEquals(archive.getName(activity), String.valueOf(((TextView) activity.findViewById(R.id.folder_name)).getText()));

        // recreate destroys and rebuilds the activity as a rotation would. The new instance must
        // restore the archive folder and its name.
        final MailboxActivity rotated = mailbox.recreate().get();
        TestServer.await(() -> subjects(rotated).equals(Collections.singletonList("Archived mail")));
        layout(rotated.findViewById(R.id.toolbar));
        assertEquals(archive.getName(rotated), String.valueOf(((TextView) rotated.findViewById(R.id.folder_name)).getText()));
    }

    /**
     * Two accounts signed in: the drawer's accounts switch between their inboxes, and the launcher
     * started with a login opens that account.
     */
    @Test
    public void accountsOfTheDrawerAndTheLaunchersLoginSwitchTheMailbox() {
        String other = "other@example.org";
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Mine", "<p>1</p>");
        mServer.getStore().addAccount(other, "password");
        mServer.getStore().deliver("Bob", "bob@example.org", other, "Theirs", "<p>2</p>");
        // LOGIN is signed in first and open(other) then signs in the second account. Both are
        // signed in, and "other" is the one shown.
        TestServer.signIn(mServer, LOGIN, "password");
        final MailboxActivity activity = open(other);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Theirs")));
        Spinner accounts = (Spinner) activity.findViewById(R.id.accounts_spinner);
        // Selecting LOGIN's position in the accounts spinner switches the list to that account's
        // inbox.
        accounts.setSelection(((AccountSpinnerAdapter) accounts.getAdapter()).findPositionByLogin(LOGIN));
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Mine")));
        accounts.setSelection(((AccountSpinnerAdapter) accounts.getAdapter()).findPositionByLogin(other));
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Theirs")));

        // The splash screen is started with a login extra and forwards to the mailbox. That
        // account must open even though the spinner last chose "other".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("account_login", LOGIN);
        Intent next = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get()).getNextStartedActivity();
        final MailboxActivity started = Robolectric.buildActivity(MailboxActivity.class, next).setup().visible().get();
        TestServer.await(() -> subjects(started).equals(Collections.singletonList("Mine")));
    }

    @Test
    public void listFilterOfTheFolderListsTheMatchingMail() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Unread", "<p>1</p>");
        // The other three mails clear unread, so only "Unread" matches the unread filter and each
        // mail matches exactly one filter.
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Read", "<p>2</p>").unread = false;
        MailStore.Message flagged = mServer.getStore().deliver("Cid", "cid@example.org", LOGIN, "Flagged", "<p>3</p>");
        flagged.unread = false;
        flagged.flagged = true;
        MailStore.Message attached = mServer.getStore().deliver("Dan", "dan@example.org", LOGIN, "Attached", "<p>4</p>");
        attached.unread = false;
        // One attachment part makes "Attached" the only mail that matches WITH_ATTACHMENTS.
        attached.parts.add(new MailStore.Part(attached.id + ";1", "a.txt", "text/plain", new byte[]{'a'}, null));
        final MailboxActivity activity = open();
        TestServer.await(() -> subjects(activity).size() == 4);
        chooseFilter(activity, Filter.UNREAD);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Unread")));
        chooseFilter(activity, Filter.FLAGGED);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Flagged")));
        chooseFilter(activity, Filter.WITH_ATTACHMENTS);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Attached")));
        // ALL must bring back all four mails after the narrower filters.
        chooseFilter(activity, Filter.ALL);
        TestServer.await(() -> subjects(activity).size() == 4);
    }

    /**
     * Picks the filter in the spinner that the toolbar shows in place of the folder's title.
     */
    private static void chooseFilter(MailboxActivity activity, Filter filter) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        // If the toolbar holds no Spinner, nothing is selected, and the caller's await then fails
        // on its timeout.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                Spinner spinner = (Spinner) toolbar.getChildAt(i);
                MailListFiltersAdapter filters = (MailListFiltersAdapter) spinner.getAdapter();
                for (int position = 0; position < filters.getCount(); position++) {
                    // Every matching position is selected, so if a filter appears twice the last
                    // match wins.
                    if (filters.getFilterAt(position) == filter) {
                        spinner.setSelection(position);
                    }
                }
            }
        }
    }

    @Test
    public void protectedFolderOpensAfterItsRightPassword() {
        // Creates a folder named "Secret" in LOGIN's store and protects it with a password. The
        // hidden mail is then moved into it.
        MailStore.Folder secret = mServer.getStore().changeFolder(mServer.getStore().getAccount(LOGIN), "create", null, "Secret");
        secret.password = "sesame";
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Hidden", "<p>1</p>").folder = secret.id;
        final MailboxActivity activity = open();
        final ListView folders = (ListView) activity.findViewById(R.id.folders_list);
        clickFolder(folders, secret.id);
        // A wrong password must leave the mailbox in the inbox, which the next await checks.
        enterFolderPassword("wrong");
        TestServer.await(() -> mails(activity).getFolderId() == MailStore.INBOX);
        // The folder is clicked again, since the failed attempt left the inbox open.
        clickFolder(folders, secret.id);
        enterFolderPassword("sesame");
        TestServer.await(() -> mails(activity).getFolderId() == secret.id
                && subjects(activity).equals(Collections.singletonList("Hidden")));
    }

    @Test
    public void virtualFoldersOfTheDrawerListTheirMail() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Unread mail", "<p>1</p>");
        MailStore.Message flagged = mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Flagged mail", "<p>2</p>");
        flagged.unread = false;
        flagged.flagged = true;
        // The flagged mail sits in the archive, so the flagged virtual folder must reach beyond
        // the inbox.
        flagged.folder = MailStore.ARCHIVE;
        MailStore.Message attached = mServer.getStore().deliver("Cid", "cid@example.org", LOGIN, "Attached mail", "<p>3</p>");
        attached.unread = false;
        attached.parts.add(new MailStore.Part(attached.id + ";1", "a.txt", "text/plain", new byte[]{'a'}, null));
        final MailboxActivity activity = open();
        final ListView folders = (ListView) activity.findViewById(R.id.folders_list);
        // Only two mails are in the inbox, because the flagged one is in the archive.
        TestServer.await(() -> subjects(activity).size() == 2);
        clickFolder(folders, MailBoxFolder.FOLDER_ID_ALL_UNREAD);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Unread mail")));
        clickFolder(folders, MailBoxFolder.FOLDER_ID_ALL_FLAGGED);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Flagged mail")));
        clickFolder(folders, MailBoxFolder.FOLDER_ID_ALL_WITH_ATTACHMENTS);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Attached mail")));
    }

    /**
     * Taps the folder in the drawer once the drawer lists it.
     */
    private static MailBoxFolderEntry clickFolder(ListView folders, long id) {
        // A one-slot array lets the lambda hand back the clicked entry.
        MailBoxFolderEntry[] clicked = new MailBoxFolderEntry[1];
        // Retried until the drawer's adapter lists the id. The loop stops at the first match, so
        // each call clicks only once.
        TestServer.await(() -> {
            for (int i = 0; i < folders.getAdapter().getCount() && clicked[0] == null; i++) {
                if (((MailBoxFolderEntry) folders.getAdapter().getItem(i)).getId() == id) {
                    clicked[0] = (MailBoxFolderEntry) folders.getAdapter().getItem(i);
                    // performItemClick takes a null view, so the click goes only through the
                    // list's item-click listener.
                    folders.performItemClick(null, i, folders.getAdapter().getItemId(i));
                }
            }
            return clicked[0] != null;
        });
        return clicked[0];
    }

    private static void enterFolderPassword(String password) {
        // The password dialog is shown asynchronously, so the helper waits until the latest dialog
        // is a showing AlertDialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_password)).setText(password);
        // Pressing the positive button submits whatever text was just entered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tappedThreadListsItsMessages() {
        MailStore.Message first = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Plans", "<p>1</p>");
        // Both mails share threadId, so the inbox shows them as one thread row, which the size-1
        // await checks.
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Re: Plans", "<p>2</p>").threadId = first.threadId;
        final MailboxActivity activity = open();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> subjects(activity).size() == 1);
        layout(list);
        // findViewHolderForAdapterPosition returns null before layout, so the list is laid out
        // first.
        tap(list.findViewHolderForAdapterPosition(0).itemView);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The thread opens in another MailboxActivity, built here from the recorded intent. It
        // must list both messages.
        final MailboxActivity thread = Robolectric.buildActivity(MailboxActivity.class, intent).setup().visible().get();
        TestServer.await(() -> subjects(thread).size() == 2);
        assertTrue(subjects(thread).contains("Re: Plans"));
    }

    /**
     * Threads switched off in their settings screen, opened from Settings, before the mailbox holds
     * any mail: each mail is listed once.
     */
    @Test
    public void switchingThreadsOffListsEachMailOnce() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "First", "<p>1</p>");
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Second", "<p>2</p>");
        TestServer.signIn(mServer, LOGIN, "password");
        // The switch is flipped from a Settings screen started directly, before the mailbox
        // exists, so the mailbox loads with threads already off.
        tapThreadsSwitch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        TestServer.await(() -> subjects(activity).size() >= 2);
        // With threads off, each mail is its own row, newest first, and the first row is a
        // MailMessage rather than a thread.
        assertEquals(Arrays.asList("Second", "First"), subjects(activity));
        assertTrue(mails(activity).getReceiver().getAdapter().getItems().get(0) instanceof MailMessage);
    }

    /**
     * A mail read and flagged on the server by another mail program shows so after the menu's
     * Refresh (threads off).
     */
    @Test
    public void refreshTakesInMailChangedOnTheServer() {
        MailStore.Message first = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "First", "<p>1</p>");
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Second", "<p>2</p>");
        TestServer.signIn(mServer, LOGIN, "password");
        tapThreadsSwitch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        TestServer.await(() -> subjects(activity).size() == 2);
        // The server copy changes after the list has loaded, so only the refresh can bring in the
        // new flags.
        first.unread = false;
        first.flagged = true;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestServer.await(() -> {
            // "First" is older and therefore at index 1. The test polls until that row reads as
            // seen and flagged.
            MailMessage shown = (MailMessage) mails(activity).getReceiver().getAdapter().getItems().get(1);
            return !shown.isUnread() && shown.isFlagged();
        });
        // The untouched "Second" must keep its unread state.
        assertTrue(((MailMessage) mails(activity).getReceiver().getAdapter().getItems().get(0)).isUnread());
    }

    /**
     * The threads switch flipped through the open mailbox's Settings: back in the mailbox, its list
     * follows the switch both ways.
     */
    @Test
    public void threadsSwitchRebuildsTheOpenList() {
        MailStore.Message first = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Plans", "<p>1</p>");
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Re: Plans", "<p>2</p>").threadId = first.threadId;
        // Three mails share one thread and one stands alone. That gives 2 rows with threads on and
        // 4 with them off.
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Re: Re: Plans", "<p>3</p>").threadId = first.threadId;
        mServer.getStore().deliver("Cid", "cid@example.org", LOGIN, "Single", "<p>4</p>");
        TestServer.signIn(mServer, LOGIN, "password");
        ActivityController<MailboxActivity> mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible();
        final MailboxActivity activity = mailbox.get();
        TestServer.await(() -> subjects(activity).size() == 2);
        // Each pass flips the switch once: the first pass turns threads off (4 rows) and the
        // second turns them back on (2 rows).
        for (int size : new int[]{4, 2}) {
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            // Pausing and stopping the mailbox, then restarting it, copies the lifecycle of
            // leaving for Settings and coming back.
            mailbox.pause().stop();
            tapThreadsSwitch(shadowOf(activity).getNextStartedActivity());
            mailbox.restart().resume();
            TestServer.await(() -> subjects(activity).size() == size);
        }
        // Threads are back on at the end, so the first row must be a thread representation.
        assertTrue(mails(activity).getReceiver().getAdapter().getItems().get(0) instanceof MailThreadRepresentation);
    }

    /**
     * Settings, its threads entry, then the switch on the threads screen.
     */
    private static void tapThreadsSwitch(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceScreen entries = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen();
        // Clicks every root entry whose title is the threads setting's title. Each click should
        // start the threads screen checked below.
        for (int i = 0; i < entries.getRootAdapter().getCount(); i++) {
            Preference entry = (Preference) entries.getRootAdapter().getItem(i);
            if (settings.getString(R.string.threads_setting_title).contentEquals(String.valueOf(entry.getTitle()))) {
                entries.onItemClick(null, null, i, 0);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ThreadPreferenceActivity.class.getName(), next.getComponent().getClassName());
        ThreadPreferenceActivity threads = Robolectric.buildActivity(ThreadPreferenceActivity.class, next).setup().get();
        ((PreferenceFragment) threads.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen().onItemClick(null, null, 0, 0);
    }

    @Test
    public void metaThreadOfTheInboxOpensItsFolder() {
        // Mail in the socials folder shows in the inbox as an extra row that subjects() does not
        // count. That is why the list has 2 rows but 1 subject.
        mServer.getStore().deliver("Net", "news@social.org", LOGIN, "Friend request", "<p>1</p>").folder = MailStore.SOCIALS;
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Plans", "<p>2</p>");
        final MailboxActivity activity = open();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> subjects(activity).size() == 1 && list.getAdapter().getItemCount() == 2);
        layout(list);
        // Clears earlier recorded starts, so the next recorded intent is the one from this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Row 0 is the socials row, and tapping it starts a mailbox for that folder.
        tap(list.findViewHolderForAdapterPosition(0).itemView);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MailboxActivity folder = Robolectric.buildActivity(MailboxActivity.class, intent).setup().visible().get();
        TestServer.await(() -> subjects(folder).contains("Friend request"));
    }

    @Test
    public void longPressSelectsTheMailForTheEditActions() {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "First", "<p>1</p>");
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Second", "<p>2</p>");
        final MailboxActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> subjects(activity).size() == 2);
        layout(list);
        // Row 1 holds "First", because the newest mail comes first.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper by one second while the finger is down, so the long-press
        // callback fires before the up event.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 10, 0));

        List<Object> selected = mails(activity).getSelectedItems();
        assertEquals(1, selected.size());
        assertEquals("First", ((MailItem<?>) selected.get(0)).getSubject());
        ActionBarContextView editBar = (ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        // The edit bar's title is the count of selected mails, here one.
        assertEquals("1", String.valueOf(editBar.getTitle()));
    }
}
