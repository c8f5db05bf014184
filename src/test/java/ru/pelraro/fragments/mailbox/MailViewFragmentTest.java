package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import ru.pelraro.TestServer;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.ui.MailboxActivityTest.layout;
import static ru.pelraro.ui.MailboxActivityTest.tap;

/**
 * Opening a message from the list: its body in the web view with the renderer script.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewFragmentTest {

    private static final String LOGIN = "user@example.org";

    @Test
    public void tappedMessageShowsItsBody() throws Exception {
        MailServerStub server = TestServer.start();
        server.getStore().addAccount(LOGIN, "password");
        server.getStore().deliver("Ann", "ann@example.org", LOGIN, "Report", "<p>The report body</p>");
        TestServer.signIn(server, LOGIN, "password");
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) mailbox.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView);

        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(MailViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity view = Robolectric.buildActivity(MailViewActivity.class, intent).setup().visible().get();
        final ShadowWebView webView = shadowOf((WebView) view.findViewById(R.id.mail_body));
        TestServer.await(() -> webView.getLastLoadDataWithBaseURL() != null);
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("The report body"));
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("contentLoaded();"));
        assertEquals("Report", ((TextView) view.findViewById(R.id.mail_subject)).getText().toString());
    }
}
