/*
 * Opens mails from the folder list in MailViewActivity under Robolectric and checks what the read
 * screen shows and sends: the HTML handed to the web view, escaping of plain text, prefetched
 * bodies while the server is down, money-transfer tiles in the attachment strip, the footer button
 * for unsubscribing or saving a contact, and the read mark. The static helpers are chained: list
 * signs in and waits for one row, open taps that row and resolves the intent it starts, show
 * builds the read screen and waits until the web view has received data, and body reads that data.
 * The helpers take everything they need as parameters, so they hold no state from this class.
 */
package ru.pelraro.fragments.mailbox;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;


import java.io.ByteArrayOutputStream;
import java.util.List;

import ru.pelraro.TestServer;
import ru.pelraro.filemanager.cache.CachedBitmapDrawable;
import ru.pelraro.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.sync.PrefetcherSyncService;
import ru.pelraro.sync.SyncAdaptersTest;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.ui.MailboxActivityTest.layout;
import static ru.pelraro.ui.MailboxActivityTest.tap;

/**
 * Opening a message from the list: its body in the web view with the renderer script, its
 * read state.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewFragmentTest {

    static final String LOGIN = "user@example.org";
    private MailServerStub mServer;

    @Before
    public void setUp() throws Exception {
        // setUp only creates the account; each test delivers its own mail before calling list.
        mServer = TestServer.start();
        mServer.getStore().addAccount(LOGIN, "password");
    }

    /**
     * Signs in and shows the folder's list once it holds its one mail.
     */
    static MailboxActivity list(MailServerStub server, long folderId) {
        // Signing in happens here, after the test's deliveries, so the first page already holds
        // them.
        TestServer.signIn(server, LOGIN, "password");
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class, new Intent().putExtra("folder_id", folderId))
                .setup().visible().get();
        RecyclerView list = (RecyclerView) mailbox.findViewById(R.id.recycler_view);
        // Waits for exactly one row, so a folder with more than one mail never satisfies this
        // wait.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        return mailbox;
    }

    /**
     * Taps the list's first mail and opens the read screen it starts, once its body is loaded.
     */
    static MailViewActivity open(MailboxActivity mailbox) {
        RecyclerView list = (RecyclerView) mailbox.findViewById(R.id.recycler_view);
        // Layout creates the view holder for row 0 before the tap.
        layout(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        // Resolving the intent through the package manager checks which activity class it really
        // targets.
        assertEquals(MailViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return show(intent);
    }

    /**
     * Opens the read screen the intent names, once its body is loaded.
     */
    static MailViewActivity show(Intent intent) {
        MailViewActivity view = Robolectric.buildActivity(MailViewActivity.class, intent).setup().visible().get();
        ShadowWebView body = shadowOf((WebView) view.findViewById(R.id.mail_body));
        // The recorded loadDataWithBaseURL call is non-null once the fragment has put the body
        // into the web view.
        TestServer.await(() -> body.getLastLoadDataWithBaseURL() != null);
        return view;
    }

    private static String body(MailViewActivity view) {
        // Throws if nothing was loaded; callers reach this only through show, which waits for the
        // load.
        return shadowOf((WebView) view.findViewById(R.id.mail_body)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tappedMessageShowsItsBody() throws Exception {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Report", "<p>The report body</p>");
        MailViewActivity view = open(list(mServer, MailStore.INBOX));
        assertTrue(body(view).contains("The report body"));
        // The rendered HTML must also carry the call to the renderer script.
        assertTrue(body(view).contains("contentLoaded();"));
        assertEquals("Report", ((TextView) view.findViewById(R.id.mail_subject)).getText().toString());
    }

    /**
     * A plain text opened online is escaped and keeps its lines.
     */
    @Test
    public void plainTextMailShowsItsText() throws Exception {
        // HTML is null and the plain body is set afterwards, so the mail has only a text part.
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Notes", null).bodyPlain = "Tom & Jerry <friends>\nLine two: 3 > 2\nBye";
        // Traced: "&" becomes "&amp;", "<" and ">" become "&lt;" and "&gt;", and each newline
        // becomes "<br>", all inside the body element.
        assertTrue(body(open(list(mServer, MailStore.INBOX))).contains("<body>Tom &amp; Jerry &lt;friends&gt;<br>Line two: 3 &gt; 2<br>Bye</body>"));
    }

    /**
     * The body the prefetch stored is shown formatted (a plain text keeps its lines), also once
     * the stand-in is stopped.
     */
    @Test
    public void prefetchedMailOpensFormattedAlsoWithoutServer() throws Exception {
        mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Notes", null).bodyPlain = "Line one\nLine two";
        MailboxActivity mailbox = list(mServer, MailStore.INBOX);
        Account account = new Account(LOGIN, "com.my.mail");
        // A status appears once the list has requested a sync; its extras are reused to run the
        // prefetch by hand.
        TestServer.await(() -> ShadowContentResolver.getStatus(account, MailContentProvider.AUTHORITY) != null);
        SyncAdaptersTest.sync(PrefetcherSyncService.class, MailContentProvider.AUTHORITY, account,
                ShadowContentResolver.getStatus(account, MailContentProvider.AUTHORITY).syncExtras);
        // Waits until the prefetch has stored one mail content. The SQLException is wrapped
        // because a BooleanSupplier cannot throw checked exceptions.
        TestServer.await(() -> {
            try {
                return MailContentProvider.getMailsContentDao(mailbox).countOf() == 1;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        MailViewActivity view = open(mailbox);
        assertTrue(body(view).contains("Line one<br>Line two"));
        // With the server stopped, reopening the same intent can show only the stored body.
        mServer.stop();
        assertTrue(body(show(view.getIntent())).contains("Line one<br>Line two"));
    }

    @Test
    public void mailWithTwoTransfersShowsBothInItsStrip() throws Exception {
        MailStore.Message mail = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Money", "<p>For you</p>");
        // Expiry one day (86400 s) after now, in seconds, so the transfer counts as pending, not
        // expired.
        long expires = System.currentTimeMillis() / 1000 + 86400;
        for (String amount : new String[]{"12.50", "3.00"}) {
            // Each transfer's id embeds its amount, for example "tx-12.50", which keeps the two
            // ids distinct.
            mail.linked.add("{\"type\":\"money\",\"id\":\"tx-" + amount + "\",\"meta\":{\"card_type\":\"visa\","
                    + "\"state\":\"pending\",\"expires\":" + expires + ",\"amount\":\"" + amount + "\"}}");
        }
        RecyclerView strip = (RecyclerView) open(list(mServer, MailStore.INBOX)).findViewById(R.id.attachments);
        layout(strip);
        assertEquals(2, strip.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            TextView amount = (TextView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.money_amount);
            // The tiles follow the order they were added in: "12.50" is shown starting with "1250
            // " and "3.00" starting with "300 ".
            assertTrue(amount.getText().toString().startsWith(i == 0 ? "1250 " : "300 "));
        }
    }

    /**
     * Tapping a pending transfer's Cancel makes its tile final (mask shown, state TO_CANCEL); the
     * file beside it stays as it was.
     */
    @Test
    public void cancelledTransferTurnsFinalFileStays() throws Exception {
        MailStore.Message mail = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "Money", "<p>For you</p>");
        // A one-byte text file, which takes position 0 in the strip, ahead of the transfer at
        // position 1.
        mail.parts.add(new MailStore.Part(mail.id + ";1", "a.txt", "text/plain", new byte[]{'a'}, null));
        mail.linked.add("{\"type\":\"money\",\"id\":\"tx-1\",\"meta\":{\"card_type\":\"visa\",\"state\":\"pending\","
                + "\"expires\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"amount\":\"12.50\"}}");
        RecyclerView strip = (RecyclerView) open(list(mServer, MailStore.INBOX)).findViewById(R.id.attachments);
        layout(strip);
        ClickableAttachAdapter adapter = (ClickableAttachAdapter) strip.getAdapter();
        // Kept so that assertSame can later prove the file item was not replaced.
        Object file = adapter.getItem(0);
        View mask = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fade_mask);
        assertEquals(View.GONE, mask.getVisibility());
        tap(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attach_action));
        // The state is private, so it is read by reflection until the cancel has applied.
        TestServer.await(() -> ReflectionHelpers.getField(adapter.getItem(1), "mState") == AttachMoney.State.TO_CANCEL);
        // Laid out again so that the tile is rebound with its new state before the mask is read.
        layout(strip);
        mask = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fade_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertSame(file, adapter.getItem(0));
    }

    @Test
    public void newsletterOffersUnsubscribeThatReachesServer() throws Exception {
        MailStore.Message mail = mServer.getStore().deliver("Shop", "news@shop.example", LOGIN, "Sale", "<p>Sale</p>");
        // Moved on the server before the list opens the MAILINGS folder.
        mail.folder = MailStore.MAILINGS;
        Button button = (Button) open(list(mServer, MailStore.MAILINGS)).findViewById(R.id.footer_button);
        assertEquals("Unsubscribe", button.getText().toString());
        button.performClick();
        TestServer.await(() -> mail.unsubscribed);
    }

    /**
     * A sender the address book lacks gets the card that saves it, with the sender's avatar; once
     * saved, the sender's mail shows no card.
     */
    @Test
    public void unknownSenderOffersToSaveContactKnownOneNothing() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 30x30 bitmap as PNG bytes, for the server to serve as this sender's avatar.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.setAvatar("bob@example.org", png.toByteArray());
        mServer.getStore().deliver("Bob", "bob@example.org", LOGIN, "Hello", "<p>Hi</p>");
        MailViewActivity view = open(list(mServer, MailStore.INBOX));
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        // The avatar counts as loaded once the image view holds the cached bitmap drawable.
        TestServer.await(() -> avatar.getDrawable() instanceof CachedBitmapDrawable);
        Button button = (Button) view.findViewById(R.id.footer_button);
        assertEquals("Add to contacts", button.getText().toString());
        button.performClick();
        List<MailStore.Contact> contacts = mServer.getStore().getAccount(LOGIN).contacts;
        TestServer.await(() -> !contacts.isEmpty());
        assertEquals("bob@example.org", contacts.get(0).email);
        // A reopened screen for the now-saved sender has no footer button at all, so findViewById
        // returns null.
        assertEquals(null, show(view.getIntent()).findViewById(R.id.footer_button));
    }

    @Test
    public void openedMailIsReadInTheListAndOnTheServer() throws Exception {
        MailStore.Message mail = mServer.getStore().deliver("Ann", "ann@example.org", LOGIN, "News", "<p>Hi</p>");
        MailboxActivity mailbox = list(mServer, MailStore.INBOX);
        MailsFragment mails = (MailsFragment) mailbox.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        open(mailbox);
        // The list row loses its unread mark, and separately the server clears its unread field.
        TestServer.await(() -> !((MailThreadRepresentation) mails.getReceiver().getAdapter().getItems().get(0)).isUnread());
        TestServer.await(() -> !mail.unread);
    }
}
