/*
 * Reads an image's header without decoding its pixels, from a content URI starting at a byte
 * offset.
 */
package ru.pelraro.mailbox.cmd.resize;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what a resize needs to know of an image before decoding it.
 */
public final class ImageResizeUtils {

    private ImageResizeUtils() {
    }

    /**
     * The image's bounds and type, read without decoding its pixels; inJustDecodeBounds stays set.
     */
    public static BitmapFactory.Options readBitmapOptions(UriInputStreamWrapper source, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // openInputStream can return null for some providers, so this path is turned into an
        // IOException instead of failing later.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(source.getUri()));
        if (in == null) {
            throw new IOException("Cannot open " + source.getUri());
        }
        try {
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is called repeatedly until the offset is
            // reached. For offset 100, a first skip of 64 is followed by a request for the
            // remaining 36. An offset of 0 or less never enters the loop.
            while (skipped < source.getOffset()) {
                long step = in.skip(source.getOffset() - skipped);
                // A skip of zero or less, for example when the offset lies past the end of the
                // data, stops the loop with an error instead of spinning forever.
                if (step <= 0) {
                    throw new IOException("Cannot skip to " + source.getOffset() + " in " + source.getUri());
                }
                skipped += step;
            }
            // Because only the bounds are decoded, the return value is null and the results land
            // in options. A caller that reuses these options for a real decode must clear
            // inJustDecodeBounds first.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally, so the stream is released even when skipping or decoding throws.
            in.close();
        }
        return options;
    }
}
