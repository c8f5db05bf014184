/*
 * Reads the server scheme and host from the default shared preferences, falling back to defaults
 * from resources. It builds an avatar URL whose query carries the e-mail, the same size for width
 * and height, and the name when there is one.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

/**
 * Builds the address of a person's avatar on the mail server: /avatar with the e-mail, the name
 * and the wanted size in pixels.
 */
public final class AvatarUrlCreator {

    private AvatarUrlCreator() {
    }

    /**
     * Null when there is no e-mail to ask for.
     */
    @Nullable
    public static String createUrl(Context context, String email, String name, int size) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        String scheme = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_scheme", context.getString(R.string.server_default_scheme));
        String host = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_host", context.getString(R.string.server_default_host));
        // encodedAuthority uses the stored host as it is, while appendPath and
        // appendQueryParameter encode their values. For size 90 the query is
        // email=…&width=90&height=90.
        Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(host).appendPath("avatar")
                .appendQueryParameter("email", email)
                .appendQueryParameter("width", String.valueOf(size))
                .appendQueryParameter("height", String.valueOf(size));
        if (!TextUtils.isEmpty(name)) {
            builder.appendQueryParameter("name", name);
        }
        return builder.build().toString();
    }

    public enum AvatarSize {
        IMAGE_SIZE_90x90(90);

        private final int mSize;

        AvatarSize(int size) {
            mSize = size;
        }

        public int getSize() {
            return mSize;
        }
    }
}
