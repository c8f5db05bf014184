/*
 * Checks two paths of the image cache. An avatar served by the test server is loaded through the
 * login screen, then must exist once in the shared images directory and have a parameters row with
 * its ETag and max age; after the server stops and memory is cleared, a second load must come from
 * disk. A hand-built version 5 database plus a leftover cache file must, on the first query
 * through the provider, be upgraded: rows dropped, an etag column added and the file deleted.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import ru.pelraro.AttachFileCache;
import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.TestServer;
import ru.pelraro.filemanager.cache.CachedBitmapDrawable;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.stubs.server.MailServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The image loader's caches: an avatar is kept in memory, on disk and with the server's
 * cache headers; an image cache database of an older version is brought up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void avatarIsKeptInMemoryOnDiskAndWithItsCacheHeaders() throws Exception {
        MailServerStub server = TestServer.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 30 PNG at quality 100 gives the server real image bytes to return.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setAvatar("ann@example.org", png.toByteArray());
        // the login screen shows the avatars of the logins it suggests through the shared loader
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class).setup().get();
        ImageView first = new ImageView(login);
        login.loadAvatar(first, "ann@example.org", R.drawable.avatar);
        // Loading is asynchronous, so the test polls until the loaded drawable is set on the view.
        TestServer.await(() -> first.getDrawable() instanceof CachedBitmapDrawable);

        assertEquals(1, AttachFileCache.from(mApp).getSharedImagesDir().listFiles().length);
        try (Cursor row = mApp.getContentResolver().query(ImageParameters.CONTENT_URI,
                new String[]{"avatar_email", "etag", "max_age"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("ann@example.org", row.getString(0));
            // An ETag header value is a quoted string, so the stored one starts with a quote.
            assertTrue(row.getString(1).startsWith("\""));
            assertEquals(86400, row.getLong(2));
        }

        // without the server and the memory cache, the avatar comes from the disk cache
        server.stop();
        // With the server gone and memory empty, the disk file is the only source the second load
        // can use.
        ImageLoaderRepository.from(mApp).getDefaultCache().getMemoryCache().clearMemory();
        ImageView second = new ImageView(login);
        login.loadAvatar(second, "ann@example.org", R.drawable.avatar);
        TestServer.await(() -> second.getDrawable() instanceof CachedBitmapDrawable);
    }

    @Test
    public void oldImageCacheIsMigrated() throws Exception {
        // version 5: image parameters without ETag, and decoded images of the old layout in the cache
        File path = mApp.getDatabasePath(ImageParametersProvider.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE image_parameters (_id TEXT PRIMARY KEY, account TEXT, size INTEGER, _data TEXT,"
                + " avatar_email TEXT, avatar_name TEXT, expired_date INTEGER, is_local_avatar INTEGER)");
        // One row exists before the upgrade, so a count of zero afterwards shows the upgrade
        // dropped the old rows.
        old.execSQL("INSERT INTO image_parameters (_id, avatar_email) VALUES ('1', 'ann@example.org')");
        old.setVersion(5);
        old.close();
        // A leftover file in the cache directory that the upgrade is expected to remove.
        File stale = new File(mApp.getCacheDir(), "bitmap_1");
        assertTrue(stale.createNewFile());

        // This query opens the database through the provider, which is what runs the upgrade from
        // version 5.
        try (Cursor rows = mApp.getContentResolver().query(ImageParameters.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
            assertTrue(rows.getColumnIndex("etag") >= 0);
        }
        assertFalse(stale.exists());
    }
}
