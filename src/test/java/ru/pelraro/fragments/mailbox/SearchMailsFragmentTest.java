/*
 * Exercises the mailbox search from the toolbar's search action against the local server. A
 * submitted query replaces the list's fragment with a SearchMailsFragment, whose rows subjects
 * reads back. Recent searches reappear newest first and can be run again, and a search while the
 * server is stopped shows the no-connection header over locally known results. Header state is
 * read from tags the list sets while it is drawn, so header lays the list out and draws it before
 * reading a tag. The first test also measures the offline header's contrast from the pixels drawn.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.RecentMailboxSearch;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.ui.MailboxActivityTest.layout;
import static ru.pelraro.ui.MailboxActivityTest.tap;

/**
 * A search typed in the mailbox's search field lists the stand-in's matching messages; the
 * searches made are offered again, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMailsFragmentTest {

    private static final String LOGIN = "user@example.org";

    private static List<String> subjects(MailboxActivity activity) {
        List<String> subjects = new ArrayList<>();
        MailsFragment fragment = (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        // Returns an empty list until a search fragment with a receiver is shown, so a wait on its
        // size also waits for the search screen.
        if (fragment instanceof SearchMailsFragment && fragment.getReceiver() != null) {
            for (Object item : fragment.getReceiver().getAdapter().getItems()) {
                subjects.add(((MailItem<?>) item).getSubject());
            }
        }
        return subjects;
    }

    /**
     * The result list drawn; its tags tell which header it shows.
     */
    private static Object header(MailboxActivity activity, int tag) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        layout(list);
        // The 360x600 bitmap only serves as a drawing target; drawing is what sets the tags.
        list.draw(new Canvas(Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888)));
        return list.getTag(tag);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answeredSearchHasNoFailureHeaderClosingShowsTheFolderAndOfflineSearchSaysSo() throws Exception {
        MailServerStub server = TestServer.start();
        server.getStore().addAccount(LOGIN, "password");
        server.getStore().deliver("Ann", "ann@example.org", LOGIN, "Holiday photos", "<p>From the beach</p>");
        server.getStore().deliver("Bob", "bob@example.org", LOGIN, "Invoice", "<p>Please pay</p>");
        TestServer.signIn(server, LOGIN, "password");
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        // Before any query is made there are no recent searches to show.
        assertEquals(View.GONE, activity.findViewById(R.id.recent_searches).getVisibility());
        ((SearchView) item.getActionView()).setQuery("zebra", true);
        // Waits until the search fragment is shown and its refresh has ended, that is, the server
        // has answered.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("mails_fragment") instanceof SearchMailsFragment
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        // "zebra" matches nothing; this tag is TRUE for that empty result.
        assertEquals(Boolean.TRUE, header(activity, R.id.mails_recycler_tag_key));

        ((SearchView) item.getActionView()).setQuery("holiday", true);
        // "holiday" matches only "Holiday photos" here, so the match ignores case.
        TestServer.await(() -> subjects(activity).size() == 1
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(Boolean.FALSE, header(activity, R.id.messages_loading_error));
        assertEquals(Boolean.FALSE, header(activity, R.id.mails_recycler_tag_key));

        // Collapsing the search returns to the folder list, which shows both mails again.
        item.collapseActionView();
        TestServer.await(() -> {
            MailsFragment shown = (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
            return !(shown instanceof SearchMailsFragment) && shown.getReceiver() != null
                    && shown.getReceiver().getAdapter().getItems().size() == 2;
        });

        // With the server stopped, the same query can be answered only from mails already stored
        // on the device.
        server.stop();
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("holiday", true);
        TestServer.await(() -> Boolean.TRUE.equals(header(activity, R.id.no_connection_header_shown)));
        assertEquals(Collections.singletonList("Holiday photos"), subjects(activity));
        assertEquals(Boolean.FALSE, header(activity, R.id.mails_recycler_tag_key));

        // The header's first sentence is white: behind it the header is dark enough to read it.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled with white so that any transparent area is counted as white.
        bitmap.eraseColor(Color.WHITE);
        list.draw(new Canvas(bitmap));
        // Samples a pixel 2 px in from the top-right corner, where the header's background shows.
        int background = bitmap.getPixel(list.getWidth() - 2, 2);
        // Relative luminance from the linearised channels, weighted 0.2126, 0.7152 and 0.0722 for
        // red, green and blue.
        double luminance = 0.2126 * channel(Color.red(background)) + 0.7152 * channel(Color.green(background))
                + 0.0722 * channel(Color.blue(background));
        // Contrast of white (luminance 1.0) over the background: 1.05 / (L + 0.05) must be at
        // least 4.5, which holds for L up to about 0.183.
        assertTrue(1.05 / (luminance + 0.05) >= 4.5);
    }

    /**
     * Relative luminance of a colour channel.
     */
    private static double channel(int value) {
        // Linearises the channel: 0 gives 0 and 255 gives 1.0, with a straight segment at or below
        // 0.03928 and a 2.4 power curve above it.
        double c = value / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    @Test
    public void searchListsTheMatchingMessagesAndIsRemembered() throws Exception {
        MailServerStub server = TestServer.start();
        server.getStore().addAccount(LOGIN, "password");
        MailStore.Message photos = server.getStore().deliver("Ann", "ann@example.org", LOGIN, "Holiday photos", "<p>From the beach</p>");
        server.getStore().deliver("Bob", "bob@example.org", LOGIN, "Invoice", "<p>Please pay</p>");
        // Matches "holiday" only through its body, so the search also looks at body text.
        MailStore.Message plans = server.getStore().deliver("Cid", "cid@example.org", LOGIN, "Plans", "<p>Next holiday in May</p>");
        TestServer.signIn(server, LOGIN, "password");
        final MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();

        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("holiday", true);
        // Two results: "Holiday photos" by subject and "Plans" by body.
        TestServer.await(() -> subjects(activity).size() == 2);
        assertTrue(subjects(activity).contains("Plans"));
        ((SearchView) item.getActionView()).setQuery("invoice", true);
        TestServer.await(() -> subjects(activity).equals(Collections.singletonList("Invoice")));

        // Collapsing and expanding again brings up the recent searches list.
        item.collapseActionView();
        item.expandActionView();
        final ListView recent = (ListView) activity.findViewById(R.id.recent_searches);
        TestServer.await(() -> recent.getVisibility() == View.VISIBLE);
        assertEquals(2, recent.getAdapter().getCount());
        // "holiday" sits at index 1, behind the later "invoice", so the newest search comes first.
        assertEquals("holiday", ((RecentMailboxSearch) recent.getAdapter().getItem(1)).getSearchText());
        // Clicking a recent entry runs that search again and hides the list.
        recent.performItemClick(null, 1, recent.getAdapter().getItemId(1));
        TestServer.await(() -> subjects(activity).size() == 2
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(View.GONE, recent.getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        layout(list);
        // The order of results isn't fixed, so the subject of the tapped row is recorded.
        String tapped = subjects(activity).get(0);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent read = shadowOf(activity).getNextStartedActivity();
        // The read intent carries the search-specific action string.
        assertEquals(activity.getString(R.string.action_read_search_message), read.getAction());
        // Copied before the read screen opens, to compare with the list after returning.
        List<String> shown = new ArrayList<>(subjects(activity));
        ActivityController<MailViewActivity> view = Robolectric.buildActivity(MailViewActivity.class, read).setup().visible();
        assertEquals(tapped, ((TextView) view.get().findViewById(R.id.mail_subject)).getText().toString());

        // Opening marks the mail read; coming back lists the same results.
        MailStore.Message opened = tapped.equals("Plans") ? plans : photos;
        TestServer.await(() -> !opened.unread);
        view.get().finish();
        view.pause().stop().destroy();
        // Returning clears the tapped mail's unread mark in the results.
        TestServer.await(() -> !unread(activity).contains(tapped));
        assertEquals(shown, subjects(activity));
    }

    private static List<String> unread(MailboxActivity activity) {
        List<String> subjects = new ArrayList<>();
        MailsFragment fragment = (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        // Casts each row to MailMessage and needs a receiver; it is used only once results are
        // shown.
        for (Object item : fragment.getReceiver().getAdapter().getItems()) {
            if (((MailMessage) item).isUnread()) {
                subjects.add(((MailMessage) item).getSubject());
            }
        }
        return subjects;
    }
}
