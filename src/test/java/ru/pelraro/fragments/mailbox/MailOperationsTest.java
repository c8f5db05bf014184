/*
 * Exercises archive, move, delete, spam, not-spam, mark and flag from the message list against the
 * server stub, each with an undo snackbar. setUp signs in one account holding one inbox mail and
 * opens the inbox list. A test starts the operation, waits for the snackbar's action and for the
 * list to change locally. awaitServer then runs the main looper past the undo timeout so the
 * change is sent, and waits for the stub's message to show it. Undo is checked by clicking the
 * action and waiting for the item to come back.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.pelraro.TestServer;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.MailboxActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operations with undo from the message list.
 */
@RunWith(RobolectricTestRunner.class)
public class MailOperationsTest {

    private static final String ME = "ops@example.org";

    /**
     * mActivity is replaced by each openFolder, and awaitUndoAction searches only the latest one.
     */
    private MailServerStub mServer;
    private MailStore.Message mMessage;
    private MailboxActivity mActivity;
    private MailsFragment mMails;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        mServer.getStore().addAccount(ME, "password");
        // The stub's own message object; tests read its folder and flags directly to see what
        // reached the server.
        mMessage = mServer.getStore().deliver("Sender", "sender@example.org", ME, "Subject", "<p>Body</p>");
        TestServer.signIn(mServer, ME, "password");
        mMails = openFolder(MailStore.INBOX);
    }

    /**
     * The list of a folder, once its first page came from the stand-in.
     */
    private MailsFragment openFolder(long folderId) {
        // The folder_id extra selects the folder the mailbox screen opens.
        mActivity = Robolectric.buildActivity(MailboxActivity.class, new Intent().putExtra("folder_id", folderId))
                .setup().visible().get();
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() >= 1);
        return (MailsFragment) mActivity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
    }

    @Test
    public void moveWithUndoLeavesTheMessageWhereItWas() {
        // The listener is called directly, with no view.
        mMails.createArchiveListener(firstId()).onClick(null);
        View undo = awaitUndoAction();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        undo.performClick();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().size() == 1);
        // A refresh sends the local changes before it reads the page: the later mail shows it ran.
        mServer.getStore().deliver("Sender", "sender@example.org", ME, "Later", "<p>Later</p>");
        mMails.onRefresh();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().size() == 2);
        // The stub still has the mail in the inbox.
        assertEquals(MailStore.INBOX, mMessage.folder);
    }

    @Test
    public void moveReachesTheServer() {
        mMails.createArchiveListener(firstId()).onClick(null);
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        awaitServer(() -> mMessage.folder == MailStore.ARCHIVE);
    }

    @Test
    public void moveToAFolderLeavesNoDialogShowing() {
        mMails.createMoveListener(firstId()).onClick(null);
        // Waits until the folder dialog has loaded more than one folder before picking one.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 1);
        ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < folders.getCount(); i++) {
            // Only the row titled Archive is clicked.
            if ("Archive".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        awaitUndoAction();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        // After the pick, every dialog shown during the test must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        awaitServer(() -> mMessage.folder == MailStore.ARCHIVE);
    }

    @Test
    public void deleteMovesToTrashThenDeletesForGood() {
        mMails.createDeleteListener(firstId()).onClick(null);
        awaitUndoAction();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        // A first delete moves the mail to trash.
        awaitServer(() -> mMessage.folder == MailStore.TRASH);
        // A mail only the server's page brings: the page is in before the delete, so it can't bring
        // the deleted mail back.
        mServer.getStore().deliver("Sender", "sender@example.org", ME, "Other", "<p>Other</p>").folder = MailStore.TRASH;
        // Opening trash builds a new activity, which becomes mActivity for the later undo search.
        MailsFragment trash = openFolder(MailStore.TRASH);
        // The moved mail and the extra trash mail make two items.
        TestServer.await(() -> trash.getReceiver().getAdapter().getItems().size() == 2);
        for (Object item : trash.getReceiver().getAdapter().getItems()) {
            if ("Subject".equals(((MailItem<?>) item).getSubject())) {
                // Deleting in trash removes only the first mail, found by its subject.
                trash.createDeleteListener(((MailItem<?>) item).getId()).onClick(null);
            }
        }
        awaitUndoAction();
        TestServer.await(() -> trash.getReceiver().getAdapter().getItems().size() == 1);
        // Deleted for good: the message is no longer among the account's messages on the stub.
        awaitServer(() -> !mServer.getStore().getAccount(ME).messages.containsValue(mMessage));
    }

    @Test
    public void spamReachesTheServer() {
        mMails.createSpamListener(firstId()).onClick(null);
        awaitUndoAction();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        awaitServer(() -> mMessage.folder == MailStore.SPAM);
    }

    @Test
    public void markReadOffersUndoThatRestoresTheMail() {
        // Marking read asks for confirmation first, so the dialog's positive button is pressed.
        mMails.createMarkListener(MarkOperation.UNREAD_UNSET, firstId()).onClick(null);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View undo = awaitUndoAction();
        TestServer.await(() -> !((MailThreadRepresentation) mMails.getReceiver().getAdapter().getItems().get(0)).isUnread());
        undo.performClick();
        // Undo brings the unread state back in the list.
        TestServer.await(() -> ((MailThreadRepresentation) mMails.getReceiver().getAdapter().getItems().get(0)).isUnread());
    }

    @Test
    public void notSpamReturnsToTheInbox() {
        MailStore.Message junk = mServer.getStore().deliver("Shop", "shop@example.org", ME, "Offer", "<p>Buy</p>");
        // The message is put into spam directly in the stub before the spam folder is opened.
        junk.folder = MailStore.SPAM;
        MailsFragment spam = openFolder(MailStore.SPAM);
        // A swipe to the left opens the row's quick actions.
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        MailboxActivityTest.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        long time = SystemClock.uptimeMillis();
        // A leftward drag of 200 pixels at height 10 over 40 ms: down at x 300, move to 200, up at
        // 100.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 10, 0));
        MailboxActivityTest.layout(list);
        // In the spam folder the row's spam action carries the not-spam label.
        TextView notSpam = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_spam);
        assertEquals(mActivity.getString(R.string.action_no_spam), String.valueOf(notSpam.getText()));
        notSpam.performClick();
        awaitUndoAction();
        TestServer.await(() -> spam.getReceiver().getAdapter().getItems().isEmpty());
        awaitServer(() -> junk.folder == MailStore.INBOX);
    }

    @Test
    public void flagIsConfirmedAndReachesTheServer() {
        mMails.createFlagListener(firstId()).onClick(null);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUndoAction();
        TestServer.await(() -> ((MailThreadRepresentation) mMails.getReceiver().getAdapter().getItems().get(0)).isFlagged());
        awaitServer(() -> mMessage.flagged);
    }

    @Test
    public void deleteFromTheMessageScreenOffersUndoInTheList() {
        View undo = fromTheMessageScreen(R.id.action_delete);
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        undo.performClick();
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().size() == 1);
    }

    @Test
    public void spamFromTheMessageScreenOffersUndoInTheList() {
        fromTheMessageScreen(R.id.action_spam);
        // During the undo time the stub still has the mail in the inbox; the move reaches it only
        // after awaitServer.
        assertEquals(MailStore.INBOX, mMessage.folder);
        TestServer.await(() -> mMails.getReceiver().getAdapter().getItems().isEmpty());
        awaitServer(() -> mMessage.folder == MailStore.SPAM);
    }

    /**
     * Opens the first mail, waits until it is read on the server, picks the operation in the read screen's menu, closes that screen and
     * hands its result to the list; gives the list's Undo.
     */
    private View fromTheMessageScreen(int menuItem) {
        mMails.onItemClick((MailItem<?>) mMails.getReceiver().getAdapter().getItems().get(0));
        // The read screen is started for a result; its intent is reused to build that screen and
        // to hand the result back.
        Intent read = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        ActivityController<MailViewActivity> screen = Robolectric.buildActivity(MailViewActivity.class, new Intent(read)).setup().visible();
        MailViewActivity view = screen.get();
        // the read mark's sync sends every stored change: the operation waits until it has ended
        TestServer.await(() -> !mMessage.unread && !RequestArbiter.fromContext(view).hasActiveCommands());
        shadowOf(view).clickMenuItem(menuItem);
        TestServer.await(view::isFinishing);
        // The read screen is torn down before the list activity receives its result.
        screen.pause().stop().destroy();
        shadowOf(mActivity).receiveResult(read, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        return awaitUndoAction();
    }

    /**
     * Lets the undo time pass, after which the change is sent, and waits for the server to hold it.
     */
    private static void awaitServer(BooleanSupplier onServer) {
        // Runs the main looper through the undo timeout plus one second, so the undo expires and
        // the change is sent.
        ShadowLooper.idleMainLooper(BaseSettingsActivity.getUndoTimeout(RuntimeEnvironment.getApplication()) + 1000,
                TimeUnit.MILLISECONDS);
        TestServer.await(onServer);
    }

    private Comparable<?> firstId() {
        // The id of the list's first item, which each operation acts on.
        return ((MailItem<?>) mMails.getReceiver().getAdapter().getItems().get(0)).getId();
    }

    private View awaitUndoAction() {
        // A one-slot array lets the lambda keep the view it found.
        View[] action = new View[1];
        TestServer.await(() -> (action[0] = findUndo(mActivity.getWindow().getDecorView())) != null);
        return action[0];
    }

    private View findUndo(View view) {
        // Only a visible snackbar action counts, so a hidden, earlier snackbar is not returned.
        if (view instanceof TextView && view.getId() == android.support.design.R.id.snackbar_action
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findUndo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
