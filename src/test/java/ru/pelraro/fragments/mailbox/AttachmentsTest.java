/*
 * Checks how the message screen handles a mail's parts, using a stub server with one account and
 * mails delivered straight into its store. deliver attaches the given parts, png produces a real
 * image for them, and read drains the streams the app hands back. One test waits for the
 * attachment strip to show both files and the image thumbnail, then taps the text file and
 * inspects the chooser that opens. The other calls the body WebView's client for a cid: URL on a
 * separate thread and compares the returned bytes with the part's data.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import ru.pelraro.TestServer;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailViewActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.ui.MailboxActivityTest.layout;
import static ru.pelraro.ui.MailboxActivityTest.tap;

/**
 * The files of a message on the read screen: the strip with the image's thumbnail, a
 * tapped file handed to a viewer, a cid: image served to the body.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /**
     * A new server is started per test and shared by that test's helpers.
     */
    private MailServerStub mServer;

    @Before
    public void setUp() {
        mServer = TestServer.start();
        mServer.getStore().addAccount(MailViewFragmentTest.LOGIN, "password");
    }

    /**
     * An 8 by 8 ARGB bitmap compressed to PNG, so both the thumbnail and the cid response carry
     * decodable image bytes.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns zero or less; -1 marks the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // (closing a content stream fails under Robolectric on this Java)
        return out.toByteArray();
    }

    /**
     * A delivered mail with the given files.
     */
    private static MailStore.Message deliver(MailServerStub server, String subject, String body, MailStore.Part... parts) {
        MailStore.Message mail = server.getStore().deliver("Ann", "ann@example.org", MailViewFragmentTest.LOGIN, subject, body);
        for (MailStore.Part part : parts) {
            // Part ids are rewritten as mail id, semicolon, given id: for mail 7, parts passed
            // with ids 1 and 2 become "7;1" and "7;2". Name, type, data and cid are passed through
            // unchanged.
            mail.parts.add(new MailStore.Part(mail.id + ";" + part.id, part.name, part.contentType, part.data, part.cid));
        }
        return mail;
    }

    @Test
    public void stripShowsTheImageThumbnailAndATappedFileGoesToAViewer() throws Exception {
        byte[] text = "Minutes".getBytes("UTF-8");
        deliver(mServer, "Files", "<p>Two files</p>", new MailStore.Part("1", "photo.png", "image/png", png(), null),
                new MailStore.Part("2", "notes.txt", "text/plain", text, null));
        MailViewActivity view = MailViewFragmentTest.open(MailViewFragmentTest.list(mServer, MailStore.INBOX));
        // The body is loaded through loadDataWithBaseURL; finding its HTML text in that data shows
        // the body reached the WebView.
        assertTrue(shadowOf((WebView) view.findViewById(R.id.mail_body)).getLastLoadDataWithBaseURL().data.contains("Two files"));
        RecyclerView strip = (RecyclerView) view.findViewById(R.id.attachments);
        // The adapter is set and filled asynchronously, so the wait covers both a missing adapter
        // and a short count.
        TestServer.await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        // the image's thumbnail comes from the server and shows in its frame
        TestServer.await(() -> {
            // Layout runs again on every poll, because the thumbnail arrives later and a fresh
            // pass is needed for the row's view holder to exist.
            layout(strip);
            return strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment_frame).getVisibility() == View.VISIBLE;
        });

        // Granted in Robolectric's application shadow before the tap, so any storage permission
        // check on the open path sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(strip.findViewHolderForAdapterPosition(1).itemView);
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] chooser = new Intent[1];
        TestServer.await(() -> (chooser[0] = shadowOf(view).getNextStartedActivity()) != null);
        // The started activity is a chooser; the actual view intent travels in its EXTRA_INTENT.
        Intent viewer = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // Reading the data URI back through the content resolver shows the file's bytes are
        // exposed, not only its type.
        assertArrayEquals(text, read(view.getContentResolver().openInputStream(viewer.getData())));
    }

    @Test
    public void cidImageIsServedToTheBody() throws Exception {
        byte[] image = png();
        deliver(mServer, "Picture", "<p><img src=\"cid:pic1@example.org\"></p>",
                new MailStore.Part("1", "pic.png", "image/png", image, "pic1@example.org"));
        MailViewActivity view = MailViewFragmentTest.open(MailViewFragmentTest.list(mServer, MailStore.INBOX));
        WebView body = (WebView) view.findViewById(R.id.mail_body);
        WebResourceResponse[] response = new WebResourceResponse[1];
        // the web view asks its client for the image on a thread of its own
        Thread loader = new Thread(() -> response[0] = shadowOf(body).getWebViewClient()
                .shouldInterceptRequest(body, new Request("cid:pic1@example.org")));
        loader.start();
        // The write to response[0] is read only after isAlive reports false, since a thread's end
        // is visible to any thread that detects it through isAlive.
        TestServer.await(() -> !loader.isAlive());
        assertEquals("image/png", response[0].getMimeType());
        assertArrayEquals(image, read(response[0].getData()));
    }

    /**
     * A minimal WebResourceRequest: a plain GET for a sub-resource with no headers and no gesture,
     * where only the URL carries information to the client.
     */
    private static class Request implements WebResourceRequest {
        private final Uri mUrl;

        Request(String url) {
            mUrl = Uri.parse(url);
        }

        public Uri getUrl() {
            return mUrl;
        }

        public boolean isForMainFrame() {
            return false;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
