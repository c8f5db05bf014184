/*
 * Copies one account's in-memory avatars to PNG files under the disk cache directory and back.
 * store writes every live bitmap of the memory cache to a file named by its URL-encoded key. load
 * decodes those files into the cache under the decoded key. Both return how many avatars they
 * handled.
 */
package ru.pelraro.mailbox.cmd.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;

/**
 * The avatars of one account kept on disk beside the image cache, one PNG file per cache key.
 */
class AvatarStore {

    private final File mDir;

    AvatarStore(BitmapLruCache cache, String account) {
        // Account names are URL-encoded so each is one path segment; a null account is encoded as
        // an empty name.
        mDir = new File(new File(cache.getDiskCacheDir(), "avatars"), encode(account));
    }

    int store(BitmapLruCache cache) throws IOException {
        if (!mDir.exists() && !mDir.mkdirs()) {
            throw new IOException("Cannot create " + mDir);
        }
        int count = 0;
        // Only the memory cache is written; a file whose key has left memory stays on disk and is
        // still loaded later.
        for (Map.Entry<String, BitmapDrawable> entry : cache.getMemoryCache().snapshot().entrySet()) {
            Bitmap bitmap = entry.getValue().getBitmap();
            // A recycled bitmap cannot be compressed, so it is skipped and not counted.
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            // An existing file with the same key is overwritten, and the stream is closed even if
            // compress throws.
            OutputStream out = new FileOutputStream(new File(mDir, encode(entry.getKey())));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                count++;
            } finally {
                out.close();
            }
        }
        return count;
    }

    /**
     * Puts the stored avatars into the memory cache; with keepPresent an avatar already there
     * stays.
     */
    int load(BitmapLruCache cache, Resources resources, boolean keepPresent) {
        // listFiles gives null when the folder does not exist yet, so an account that was never
        // stored loads nothing.
        File[] files = mDir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            // Encoding turns characters such as / into %2F, so the key "a/b" is stored as the file
            // "a%2Fb" and decodes back to "a/b".
            String key = decode(file.getName());
            if (keepPresent && cache.getDrawable(key) != null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                cache.putDrawable(key, new BitmapDrawable(resources, bitmap));
                count++;
            }
        }
        return count;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
