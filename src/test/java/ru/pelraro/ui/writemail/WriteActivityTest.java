/*
 * Exercises each compose activity against the stub server that setUp starts and signs into: fields
 * are filled through the views, send is pressed through the menu, and the send service the app
 * started is then run by hand until it stops itself. Results are read back from the server store
 * and, for flags such as replied or forwarded, from the app's local message table. Snackbar checks
 * search the mailbox window's view tree for shown text and climb to a clickable parent. Other
 * helpers sync the list and prefetch bodies through the app's own commands, or drive the recipient
 * chips through an input connection and Delete key events.
 */
package ru.pelraro.ui.writemail;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.PushFilterKey;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.mailapp.service.sendmessage.SendMailService;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.prefetch.MessageBodiesPrefetchCommand;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.sound.SoundsTest;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.ui.MailboxActivityTest.tap;

/**
 * Compose and send: each compose screen fills its fields, the send button checks them and
 * the send queue takes the mail to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    private static final String ME = "alice@example.org";
    private static final String BOB = "bob@example.org";

    /**
     * Kept as a field so a test can stop the server and make the next send fail.
     */
    private MailServerStub mServer;
    private MailStore mStore;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestServer.start();
        mStore = mServer.getStore();
        mStore.addAccount(BOB, "secret");
        // The recipient account is added before signing in, so every test can send to BOB.
        TestServer.signIn(mServer, ME, "secret");
    }

    @Test
    public void newMailReachesInboxAndSent() {
        // The players are collected before sending, so the send sound can be found among them
        // afterwards.
        List<ShadowMediaPlayer> players = SoundsTest.players();
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        type(activity, BOB, "Hello", "How are you?");
        send(activity);
        MailStore.Message received = awaitOne(BOB, MailStore.INBOX);
        assertEquals("Hello", received.subject);
        assertEquals(ME, received.fromEmail);
        // The sender's copy must be the only message in its SENT folder.
        assertEquals(1, mStore.getAccount(ME).inFolder(MailStore.SENT).size());
        // the sent mail sounds so
        TestServer.await(() -> SoundsTest.played(players, R.raw.send_message_08));
    }

    @Test
    public void unsentMailIsEditedFromTheSendSnackbar() {
        // The snackbar is searched for in this window, so the mailbox is built and made visible
        // before composing.
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        type(activity, BOB, "Offline", "text");
        // Stopped after typing and before sending, so the send ends with the no-connection text.
        mServer.stop();
        send(activity);
        String waiting = getString(R.string.no_internet_conection);
        View[] text = new View[1];
        // findText matches only shown views, so this keeps waiting until the text is actually
        // displayed.
        TestServer.await(() -> (text[0] = findText(mailbox.getWindow().getDecorView(), waiting)) != null);
        View bar = text[0];
        // The text view itself has no click listener; parents are climbed until one has, and that
        // view is clicked.
        while (!bar.hasOnClickListeners()) {
            bar = (View) bar.getParent();
        }
        bar.performClick();
        EditNewMailActivity editor = openEditor("Offline");
        assertFields(editor, "[" + BOB + "]", "Offline");
    }

    /**
     * Runs the edit the snackbar asked for and opens the unsent mail it starts.
     */
    private EditNewMailActivity openEditor(String subjectText) {
        // The edit request arrives as a send service start; running it starts the editor activity
        // looked for below.
        runService(awaitService(SendMailService.ACTION_EDIT));
        Intent[] unsent = new Intent[1];
        TestServer.await(() -> {
            // Drains every started activity and keeps the last EditNewMailActivity start; the
            // other starts are skipped.
            for (Intent next; (next = shadowOf(mApp).getNextStartedActivity()) != null; ) {
                if (EditNewMailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    unsent[0] = next;
                }
            }
            return unsent[0] != null;
        });
        EditNewMailActivity editor = openIntent(EditNewMailActivity.class, unsent[0]);
        EditText subject = editor.findViewById(R.id.subject);
        // The subject is compared by content, so this waits until the unsent mail's subject is in
        // the field.
        TestServer.await(() -> subject.getText().toString().equals(subjectText));
        return editor;
    }

    @Test
    public void malformedRecipientIsRefusedAndCorrectedFromTheSnackbar() {
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        // The doubled @ makes the address malformed, and the refusal text embeds it verbatim.
        type(activity, "bob@@example", "Typo", "text");
        send(activity);
        String refused = mApp.getString(R.string.invalid_email, "bob@@example");
        View[] text = new View[1];
        TestServer.await(() -> (text[0] = findText(mailbox.getWindow().getDecorView(), refused)) != null);
        View bar = text[0];
        while (!bar.hasOnClickListeners()) {
            bar = (View) bar.getParent();
        }
        // The snackbar's invalid-recipient button is clicked, not the bar, which is only the
        // search root here.
        findText(bar, getString(R.string.invalid_recipient_btn)).performClick();
        // The refused mail must not have been sent.
        assertTrue(mStore.getAccount(ME).inFolder(MailStore.SENT).isEmpty());
        EditNewMailActivity editor = openEditor("Typo");
        assertEquals("text", ((EditText) editor.findViewById(R.id.body)).getText().toString());
        // the keyboard's Delete selects the refused chip, a second removes it
        CompoundLetterView to = editor.findViewById(R.id.to);
        // Window focus and view focus are both set so the field takes input; the input connection
        // stands in for the keyboard.
        to.getViewRootImpl().windowFocusChanged(true);
        to.getEditText().requestFocus();
        InputConnection keyboard = to.getEditText().onCreateInputConnection(new EditorInfo());
        pressDelete(keyboard, 2);
        assertEquals("[]", to.getEmails().toString());
        // so too a valid chip; with text in the input, Delete deletes text alone
        mStore.addAccount("carol@example.org", "secret");
        keyboard.commitText(BOB + ",carol@example.org,", 1);
        keyboard.commitText("x", 1);
        pressDelete(keyboard, 3);
        assertEquals("[" + BOB + "]", to.getEmails().toString());
        assertNull(to.getSelectedLetter());
        // After a chip is removed, no chip stays selected and the input keeps focus.
        assertTrue(to.getEditText().isFocused());
        send(editor);
        assertEquals("text", awaitOne(BOB, MailStore.INBOX).bodyPlain);
        assertTrue(mStore.getAccount("carol@example.org").inFolder(MailStore.INBOX).isEmpty());
    }

    @Test
    public void tappedChipIsSelectedAndDeleteRemovesIt() {
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        CompoundLetterView to = activity.findViewById(R.id.to);
        to.getViewRootImpl().windowFocusChanged(true);
        to.getEditText().requestFocus();
        InputConnection keyboard = to.getEditText().onCreateInputConnection(new EditorInfo());
        keyboard.commitText(BOB + ",carol@example.org,", 1);
        View bob = findText(to, BOB);
        tap(bob);
        // Runs the posted work of the tap, so the selection is in place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bob, to.getSelectedLetter());
        pressDelete(keyboard, 1);
        assertEquals("[carol@example.org]", to.getEmails().toString());
    }

    /**
     * Each press is a down and an up event followed by a main looper idle, so changes to the chips
     * from one press are done before the next.
     */
    private static void pressDelete(InputConnection keyboard, int times) {
        for (int i = 0; i < times; i++) {
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals the given one
     * exactly; hidden views are skipped, so a waiter keeps retrying until the text is displayed.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void validatorsRefuseSendWithTheirMessages() {
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        // An empty recipient is the first check to fail.
        type(activity, "", "Hello", "text");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(getString(R.string.no_recipients), ShadowToast.getTextOfLatestToast());
        // Only the recipient changes; the null subject and body keep what was typed before.
        type(activity, BOB, null, null);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the next send is refused with the restore-internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(getString(R.string.mapp_restore_inet), ShadowToast.getTextOfLatestToast());
        // The network is restored, so the only check left to fail is the send date.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.applyDateRange(new Date(), null, null);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(getString(R.string.send_date_incorrect), ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void replyQuotesAndFlagsSource() {
        MailStore.Message source = receiveLocally("Question", "<p>Where is the key?</p>");
        ReplyActivity activity = open(ReplyActivity.class, new NewMailParameters.Builder().setAccount(ME)
                .setSourceMessageId(source.id).setSendMessageType(SendMessageType.REPLY).build());
        EditText subject = activity.findViewById(R.id.subject);
        // The reply subject is "Re: " followed by the source subject.
        TestServer.await(() -> subject.getText().toString().equals("Re: Question"));
        send(activity);
        MailStore.Message reply = awaitOne(BOB, MailStore.INBOX);
        assertTrue(reply.bodyHtml, reply.bodyHtml.contains("Where is the key?"));
        TestServer.await(() -> localMessage(source.id).isReplied());
        // The replied flag is checked on the server's message as well as in the local table.
        assertTrue(source.replied);
        // a reply count past int range goes up by one too
        MailStore.Message again = receiveLocally("Re[99999999999]: Question", "<p>Still no key</p>");
        ReplyActivity next = open(ReplyActivity.class, new NewMailParameters.Builder().setAccount(ME)
                .setSourceMessageId(again.id).setSendMessageType(SendMessageType.REPLY).build());
        EditText nextSubject = next.findViewById(R.id.subject);
        TestServer.await(() -> nextSubject.getText().toString().equals("Re[100000000000]: Question"));
    }

    @Test
    public void forwardQuotesAndFlagsSourceAndTakesItsFiles() {
        // Only the list is synced: the compose screen takes the body and files from the server.
        MailStore.Message source = mStore.deliver("Bob", BOB, ME, "Plan", "<p>Meet at noon</p>");
        // The part id is the message id followed by ";1", with a one-byte body.
        source.parts.add(new MailStore.Part(source.id + ";1", "map.txt", "text/plain", new byte[]{'m'}, null));
        syncList(MailStore.INBOX);
        ForwardActivity activity = open(ForwardActivity.class, new NewMailParameters.Builder().setAccount(ME)
                .setSourceMessageId(source.id).setSendMessageType(SendMessageType.FORWARD).build());
        EditText subject = activity.findViewById(R.id.subject);
        // Forward prefixes the subject with "Fwd: ".
        TestServer.await(() -> subject.getText().toString().equals("Fwd: Plan"));
        type(activity, "carol@example.org", null, null);
        mStore.addAccount("carol@example.org", "secret");
        send(activity);
        MailStore.Message forward = awaitOne("carol@example.org", MailStore.INBOX);
        assertEquals("Fwd: Plan", forward.subject);
        assertTrue(forward.bodyHtml, forward.bodyHtml.contains("Meet at noon"));
        // The source's file part goes out as the first part of the forward.
        assertEquals("map.txt", forward.parts.get(0).name);
        TestServer.await(() -> localMessage(source.id).isForwarded());
        assertTrue(source.forwarded);
    }

    @Test
    public void redirectFromTheMessageScreenFlagsSource() {
        MailStore.Message source = receiveLocally("Invoice", "<p>Total 10</p>");
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        MailsFragment list = (MailsFragment) mailbox.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        TestServer.await(() -> list.getReceiver().getAdapter().getItemCount() == 1);
        // Opens the one synced mail as a tap on its row would, which starts the message screen for
        // a result.
        list.onItemClick((MailItem<?>) list.getReceiver().getAdapter().getItems().get(0));
        MailViewActivity view = Robolectric.buildActivity(MailViewActivity.class,
                shadowOf(mailbox).getNextStartedActivityForResult().intent).setup().visible().get();
        ShadowWebView body = shadowOf((WebView) view.findViewById(R.id.mail_body));
        // Redirect is clicked only after the body has been loaded into the web view.
        TestServer.await(() -> body.getLastLoadDataWithBaseURL() != null);
        shadowOf(view).clickMenuItem(R.id.action_redirect);
        RedirectActivity activity = openIntent(RedirectActivity.class, shadowOf(view).getNextStartedActivity());
        EditText subject = activity.findViewById(R.id.subject);
        // Redirect keeps the source subject without a prefix.
        TestServer.await(() -> subject.getText().toString().equals("Invoice"));
        mStore.addAccount("carol@example.org", "secret");
        type(activity, "carol@example.org", null, null);
        send(activity);
        assertTrue(awaitOne("carol@example.org", MailStore.INBOX).bodyHtml.contains("Total 10"));
        // Redirect sets the same forwarded flag as a forward.
        TestServer.await(() -> localMessage(source.id).isForwarded());
    }

    @Test
    public void draftIsSavedOnCloseAndSentFromDrafts() {
        WriteActivity activity = openIntent(WriteActivity.class, new Intent());
        type(activity, BOB, "Later", "unfinished");
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runSendService();
        MailStore.Message draft = awaitOne(ME, MailStore.DRAFTS);
        // Saving a draft must not send it.
        assertEquals(0, mStore.getAccount(BOB).inFolder(MailStore.INBOX).size());
        // The "folder_id" extra opens the mailbox on the drafts folder.
        MailboxActivity drafts = Robolectric.buildActivity(MailboxActivity.class,
                new Intent().putExtra("folder_id", MailStore.DRAFTS)).setup().visible().get();
        MailsFragment list = (MailsFragment) drafts.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        TestServer.await(() -> list.getReceiver().getAdapter().getItemCount() == 1);
        list.onItemClick((MailItem<?>) list.getReceiver().getAdapter().getItems().get(0));
        DraftActivity edit = openIntent(DraftActivity.class, shadowOf(drafts).getNextStartedActivity());
        EditText subject = edit.findViewById(R.id.subject);
        TestServer.await(() -> subject.getText().toString().equals("Later"));
        assertEquals("[" + BOB + "]", ((CompoundLetterView) edit.findViewById(R.id.to)).getEmails().toString());
        send(edit);
        assertEquals("unfinished", awaitOne(BOB, MailStore.INBOX).bodyPlain);
        // Once sent, the draft is gone from the server's DRAFTS folder.
        TestServer.await(() -> mStore.getAccount(ME).inFolder(MailStore.DRAFTS).isEmpty());
    }

    @Test
    public void filledScreensTakeTheirFields() {
        // The feedback screen takes its address and subject from resources.
        assertFields(openIntent(FeedbackActivity.class, new Intent()), "[" + getString(R.string.feedback_address) + "]",
                getString(R.string.feedback_subject));
        assertFields(open(FilledMailActivity.class, new NewMailParameters.Builder().setAccount(ME).setTo(BOB)
                .setSubject("Filled").build()), "[" + BOB + "]", "Filled");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[]{BOB})
                .putExtra(Intent.EXTRA_SUBJECT, "Shared").putExtra(Intent.EXTRA_TEXT, "shared text");
        SharingActivity sharing = openIntent(SharingActivity.class, share);
        assertFields(sharing, "[" + BOB + "]", "Shared");
        assertEquals("shared text", ((EditText) sharing.findViewById(R.id.body)).getText().toString());
        Intent self = new Intent(share);
        // Without EXTRA_EMAIL the recipient becomes the signed-in address, ME.
        self.removeExtra(Intent.EXTRA_EMAIL);
        assertFields(openIntent(MailToMySelfActivity.class, self), "[" + ME + "]", "Shared");
    }

    @Test
    public void textSharedToMyselfReachesMyInbox() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "note to self");
        ResolveInfo target = null;
        // Resolves the share intent against the manifest and keeps the MailToMySelfActivity entry,
        // whose label is checked next.
        for (ResolveInfo info : mApp.getPackageManager().queryIntentActivities(share, 0)) {
            if (info.activityInfo.name.equals(MailToMySelfActivity.class.getName())) {
                target = info;
            }
        }
        assertEquals(getString(R.string.mail_to_myself), target.loadLabel(mApp.getPackageManager()).toString());
        send(openIntent(MailToMySelfActivity.class, share));
        assertTrue(awaitOne(ME, MailStore.INBOX).bodyPlain.contains("note to self"));
    }

    private String getString(int id) {
        return mApp.getString(id);
    }

    private static void assertFields(WriteActivity activity, String to, String subject) {
        assertEquals(to, ((CompoundLetterView) activity.findViewById(R.id.to)).getEmails().toString());
        assertEquals(subject, ((EditText) activity.findViewById(R.id.subject)).getText().toString());
    }

    private <T extends WriteActivity> T openIntent(Class<T> activityClass, Intent intent) {
        // setClass replaces the intent's component, so an intent recorded for another activity
        // start can be reused for this class.
        T activity = Robolectric.buildActivity(activityClass, intent.setClass(mApp, activityClass)).setup().get();
        // Waits for the fragment's view, which holds the fields that callers read and fill.
        TestServer.await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return fragment != null && fragment.getView() != null;
        });
        return activity;
    }

    private <T extends WriteActivity> T open(Class<T> activityClass, NewMailParameters parameters) {
        // The parameters go in the "extra_new_mail_params" extra.
        return openIntent(activityClass, new Intent().putExtra("extra_new_mail_params", parameters));
    }

    /**
     * The recipient field is always set, even to an empty string; a null subject or body leaves
     * that field unchanged.
     */
    private static void type(WriteActivity activity, String to, String subject, String body) {
        ((CompoundLetterView) activity.findViewById(R.id.to)).getEditText().setText(to);
        if (subject != null) {
            ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        }
        if (body != null) {
            ((EditText) activity.findViewById(R.id.body)).setText(body);
        }
    }

    /**
     * Presses send and plays the system's part: runs the send service the app started.
     */
    private void send(WriteActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_send);
        runSendService();
    }

    private void runSendService() {
        runService(awaitService(null));
    }

    /**
     * Runs the service with the intent until it stops (so nothing of it outlives the test).
     */
    private static void runService(Intent intent) {
        // Runs onStartCommand once with flags 0 and start id 1, then waits for stopSelf before
        // destroying.
        ServiceController<SendMailService> service = Robolectric.buildService(SendMailService.class, intent).create().startCommand(0, 1);
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * The send service intent the app started (with the given action).
     */
    private Intent awaitService(String action) {
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            for (Intent next; (next = shadowOf(mApp).getNextStartedService()) != null; ) {
                // && binds tighter than ||, so an intent matches when it targets SendMailService,
                // or when an action was given and the intent carries it; all queued starts are
                // drained and the last match is kept.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(SendMailService.class.getName())
                        || action != null && action.equals(next.getAction())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    private MailStore.Message awaitOne(String account, long folder) {
        // Waits for exactly one message; a second one arriving first would keep it waiting.
        TestServer.await(() -> mStore.getAccount(account).inFolder(folder).size() == 1);
        return mStore.getAccount(account).inFolder(folder).get(0);
    }

    /**
     * A mail from Bob whose list row and body the app has synced (as the prefetch stores them).
     */
    private MailStore.Message receiveLocally(String subject, String html) {
        MailStore.Message message = mStore.deliver("Bob", BOB, ME, subject, html);
        syncList(MailStore.INBOX);
        // After the list sync, the body prefetch command stores this message's body locally.
        run(new MessageBodiesPrefetchCommand(mApp, CommonDataManager.from(mApp).getMailboxContext(),
                Collections.singletonList(message.id)));
        return message;
    }

    private void syncList(long folder) {
        MailboxContext mailbox = CommonDataManager.from(mApp).getMailboxContext();
        run(PushFilterKey.from(mApp).createLoadMailsCommand(new LoadMailsParams<>(mailbox, folder, 0, 20)));
    }

    private void run(Command<?, ?> command) {
        // Executes through the app's request arbiter and waits on the returned callbacks until
        // they report done.
        CommandCallbacks<?> callbacks = command.execute(RequestArbiter.fromContext(mApp));
        TestServer.await(callbacks::isDone);
    }

    @SuppressWarnings("unchecked")
    private MailMessage localMessage(String id) {
        try {
            // Looks the message up by _ID and returns the first row, or null when none matches.
            return MailContentProvider.getDao(mApp, MailMessage.class).queryBuilder().where()
                    .eq(BaseColumns._ID, id).queryForFirst();
        } catch (SQLException e) {
            // A SQL failure becomes an AssertionError, so callers inside lambdas need not handle a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
