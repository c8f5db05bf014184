/*
 * Drives the compose screen's two attach paths end to end under Robolectric, against a stub mail
 * server that setUp starts and signs into. Each path clicks an attach menu item and waits for the
 * picker intent the compose activity starts for a result. It then builds that picker from the same
 * intent, selects one item and hands the picker's result intent back to the compose activity. The
 * browser test then sends the mail and reads it from the recipient's inbox in the store, while the
 * gallery test reads the compose fragment's attachment list. The last test checks that both
 * pickers close, and that no picker starts, when the permission is refused.
 */
package ru.pelraro.ui.writemail;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.QueryOnlyProvider;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.mailapp.service.sendmessage.SendMailService;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mediabrowser.MediaBrowserActivity;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attaching files to a new mail: the file browser and the media gallery, both behind the
 * storage permission, hand their picks to the compose screen, which sends them with the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachFilesTest {

    private static final String ME = "alice@example.org";
    private static final String BOB = "bob@example.org";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Server-side store, read to check what the recipient received.
     */
    private MailStore mStore;

    @Before
    public void setUp() throws Exception {
        MailServerStub server = TestServer.start();
        mStore = server.getStore();
        // The recipient needs an account in the store before the mail is sent, since the test
        // reads its inbox from there.
        mStore.addAccount(BOB, "secret");
        TestServer.signIn(server, ME, "secret");
        // Tests start only once the signed-in profile is present in the app's mailbox context, so
        // the compose screen opens with an account.
        TestServer.await(() -> CommonDataManager.from(mApp).getMailboxContext().getProfile() != null);
    }

    @Test
    public void fileFromBrowserGoesOutWithTheMail() throws Exception {
        // Written before the browser is built; the loop below finds it in the browser's list by
        // this exact name.
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(file.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        WriteActivity compose = openCompose();
        shadowOf(compose).clickMenuItem(R.id.action_attach);
        // the browser needs the storage permission: the compose screen asks for it first
        ShadowActivity.PermissionsRequest request = shadowOf(compose).getLastRequestedPermission();
        // The first requested permission must be the storage one; the same request code and
        // permissions are passed back below.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow application does not call the activity back, so the result is
        // delivered by hand, as the system would do after the dialog.
        compose.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent browse = awaitPicker(compose, MailFileBrowserActivity.class);
        MailFileBrowserActivity browser = Robolectric.buildActivity(MailFileBrowserActivity.class, browse).setup().get();
        // The list is taken as the first child of the content frame, so the browser's layout has
        // to keep its ListView there.
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        // Every row is compared with the file name, and the index of a matching row is kept; if
        // "report.txt" is row 2, position becomes 2, and with no match it stays -1.
        for (int i = 0; i < list.getCount(); i++) {
            position = "report.txt".equals(list.getItemAtPosition(i)) ? i : position;
        }
        list.performItemClick(list, position, position);
        shadowOf(browser).clickMenuItem(1);
        // Passing the intent the compose activity started lets Robolectric match this result to
        // that request and its request code.
        shadowOf(compose).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());

        ((CompoundLetterView) compose.findViewById(R.id.to)).getEditText().setText(BOB);
        ((EditText) compose.findViewById(R.id.subject)).setText("Numbers");
        // Pressing send starts SendMailService; Robolectric only records the start, so
        // runSendService runs the service.
        shadowOf(compose).clickMenuItem(R.id.action_send);
        runSendService();
        TestServer.await(() -> mStore.getAccount(BOB).inFolder(MailStore.INBOX).size() == 1);
        MailStore.Message received = mStore.getAccount(BOB).inFolder(MailStore.INBOX).get(0);
        // The picked file goes out as the first part, with its name and its UTF-8 bytes unchanged.
        assertEquals("report.txt", received.parts.get(0).name);
        assertEquals("quarterly numbers", new String(received.parts.get(0).data, StandardCharsets.UTF_8));
    }

    @Test
    public void photoFromGalleryIsAttached() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG gives the gallery an image it can decode and gives the size check
            // below a nonzero length.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider reads this static field on each query, so it is set before the gallery can
        // query.
        MediaStoreProvider.path = photo.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Granted up front, so no permission request comes between the click and the picker,
        // unlike the browser test.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WriteActivity compose = openCompose();
        shadowOf(compose).clickMenuItem(R.id.action_attach_photo);

        Intent browse = awaitPicker(compose, MediaBrowserActivity.class);
        MediaBrowserActivity gallery = Robolectric.buildActivity(MediaBrowserActivity.class, browse).setup().visible().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 360x600 so the adapter binds position 0; without a
        // layout, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 360, 600);
        // the thumbnail is decoded into the shared image loader's memory cache
        TestServer.await(() -> ImageLoaderRepository.from(mApp).getDefaultCache().getMemoryCache().getDrawable(photo.getPath()) != null);
        // The first cell is the only picture the provider returns.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(gallery).clickMenuItem(1);
        shadowOf(compose).receiveResult(browse, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        NewMailFragment fragment = (NewMailFragment) compose.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("photo.png", fragment.getAttachmentsHolder().getAttachEntries().get(0).getDisplayName());
        // The entry's size must equal the byte length of the PNG on disk.
        assertEquals(photo.length(), fragment.getAttachmentsHolder().getAttachEntries().get(0).getFileSizeInBytes());
    }

    @Test
    public void pickersFinishWithoutStoragePermission() {
        // Built with no permission granted, so each picker must be finishing right after setup.
        assertTrue(Robolectric.buildActivity(MailFileBrowserActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MediaBrowserActivity.class).setup().get().isFinishing());
        WriteActivity compose = openCompose();
        shadowOf(compose).clickMenuItem(R.id.action_attach);
        ShadowActivity.PermissionsRequest request = shadowOf(compose).getLastRequestedPermission();
        compose.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs work posted to the main looper, so whatever the denial scheduled has happened
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id(), request.requestCode);
        // only the permission request itself was started, no picker
        for (ShadowActivity.IntentForResult next; (next = shadowOf(compose).getNextStartedActivityForResult()) != null; ) {
            // The permission request's own intent has no component, while a picker intent names
            // its class, so every drained intent must have none.
            assertNull(next.intent.getComponent());
        }
    }

    private WriteActivity openCompose() {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, new Intent(mApp, WriteActivity.class)).setup().get();
        // Waits until the compose fragment has its view, because callers look up fields and menu
        // items right after this returns.
        TestServer.await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return fragment != null && fragment.getView() != null;
        });
        return activity;
    }

    private static Intent awaitPicker(Activity activity, Class<?> picker) {
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Takes one queued start per try and keeps an earlier find when the queue is empty;
            // the one-slot array lets the lambda hand the intent out.
            started[0] = next != null ? next.intent : started[0];
            return started[0] != null;
        });
        assertEquals(picker.getName(), started[0].getComponent().getClassName());
        // Both pickers have to be started with multiple selection allowed.
        assertTrue(started[0].getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        return started[0];
    }

    /**
     * Runs the send service the compose screen started, as the system does, until it stops.
     */
    private void runSendService() {
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadowOf(mApp).getNextStartedService()) != null);
        // Runs onStartCommand once with flags 0 and start id 1, the way the system would deliver
        // the recorded start.
        ServiceController<SendMailService> service = Robolectric.buildService(SendMailService.class, started[0]).create().startCommand(0, 1);
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed after stopping itself, so it does not outlive the test.
        service.destroy();
    }

    /**
     * The device's media store with one picture.
     */
    public static class MediaStoreProvider extends QueryOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * beforehand.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The columns are whatever projection the caller asks for, and every query gets this
            // single row; MatrixCursor rejects a row whose length differs from its column count,
            // so only three-column projections can be answered.
            cursor.addRow(new Object[]{7L, path, 0});
            return cursor;
        }
    }
}
