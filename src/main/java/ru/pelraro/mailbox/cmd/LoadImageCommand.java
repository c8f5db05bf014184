/*
 * Downloads an image over HTTP and decodes it scaled down to the requested size, returning it as a
 * drawable. Decoding takes two passes over the downloaded bytes: the first reads only the image
 * bounds, and the second decodes with a sample size worked out from those bounds and the target
 * size. A failed download or an undecodable image yields a Result with a null drawable. Params are
 * built through Params.Builder, which fills in unset sizes from the screen.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.util.bitmapfun.upgrade.ImageResizer;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads an image and decodes it no larger than needed for the given size. The result always
 * comes; its drawable is null when the image could not be had.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadImageCommand")
public class LoadImageCommand extends Command<LoadImageCommand.Params, LoadImageCommand.Result> {

    private static final Log LOG = Log.getLog(LoadImageCommand.class);
    /**
     * Used for both the connect timeout and the read timeout, so each phase may take up to 30
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Context mContext;

    public LoadImageCommand(Context context, Params params) {
        super(params);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the single executor named "NETWORK".
        return context.getSingleCommandExecutor("NETWORK");
    }

    @Override
    protected Result onExecute(CommandContext context) {
        try {
            byte[] bytes = download(getParams().getUrl());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills options.outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // The sample size shrinks the decode: with 2, every second pixel is kept in each
            // direction, so a 4000x3000 image decodes to 2000x1500.
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, getParams().getWidth(), getParams().getHeight());
            // Must be reset, or the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // decodeByteArray returns null for bytes it cannot decode, and that also becomes a
            // null drawable.
            return new Result(bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap));
        } catch (IOException e) {
            // IOException covers both network errors and a non-200 answer from download.
            LOG.w("Unable to load image " + getParams().getUrl(), e);
            return new Result(null);
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 is treated as a failure, redirection statuses included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reads the whole body into memory in 8 KB chunks; the image is decoded only after
                // this.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }

    public static class Params {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        private Params(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * A size left unset (0) becomes the screen's larger side.
         */
        public static class Builder {
            private final String mUrl;
            private int mWidth;
            private int mHeight;

            public Builder(String url) {
                mUrl = url;
            }

            public Builder setSize(int width, int height) {
                mWidth = width;
                mHeight = height;
                return this;
            }

            public Params build(Context context) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
                // Any size of 0 or less is replaced: on a 1080x1920 screen, an unset size becomes
                // 1920x1920.
                return new Params(mUrl, mWidth > 0 ? mWidth : screen, mHeight > 0 ? mHeight : screen);
            }
        }
    }

    public static class Result {
        private final BitmapDrawable mDrawable;

        public Result(@Nullable BitmapDrawable drawable) {
            mDrawable = drawable;
        }

        @Nullable
        public BitmapDrawable getDrawable() {
            return mDrawable;
        }
    }
}
