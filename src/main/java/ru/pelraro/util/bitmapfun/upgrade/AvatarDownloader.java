/*
 * A source that fetches an image for given parameters and size, and reports caching hints: expiry
 * date, max age, ETag and whether the image is local. DownloadResult carries the outcome, with a
 * stream that is never null and, when known, the file the bytes came from.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Gets the bytes of an image, and tells how long they may be cached.
 */
public interface AvatarDownloader {

    DownloadResult downloadToStream(ImageParameters params, Context context, int width, int height);

    /**
     * When the downloaded image expires, or null when nothing says.
     */
    @Nullable
    Date getExpiredDate();

    boolean isLocalAvatar();

    long getMaxAge();

    @Nullable
    String getEtag();

    /**
     * The image bytes as a stream (never null), and the file they are in when there is one.
     */
    class DownloadResult {
        private final boolean mSuccess;
        private final InputStream mStream;
        private final File mFile;

        public DownloadResult(boolean success, InputStream stream) {
            this(success, stream, null);
        }

        public DownloadResult(boolean success, InputStream stream, @Nullable File file) {
            mSuccess = success;
            // A null stream becomes an empty one, so readers need no null check and simply read
            // zero bytes.
            mStream = stream != null ? stream : new ByteArrayInputStream(new byte[0]);
            mFile = file;
        }

        public DownloadResult(boolean success, byte[] bytes) {
            this(success, new ByteArrayInputStream(bytes), null);
        }

        public static DownloadResult failure() {
            // A failure carries an empty stream and no file.
            return new DownloadResult(false, new byte[0]);
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public InputStream getStream() {
            return mStream;
        }

        @Nullable
        public File getFile() {
            return mFile;
        }

        @Override
        public String toString() {
            // The stream is left out of the text.
            return "DownloadResult{success=" + mSuccess + ", file=" + mFile + '}';
        }
    }
}
