// Stand-in for Google Mobile Ads' native ad formats (not served by a registry): an ad made from the
// JSON the mail-server stand-in gives (see com.google.android.gms.ads.AdSource).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class NativeAd {
    private final JSONObject mAd;

    protected NativeAd(JSONObject ad) {
        mAd = ad;
    }

    protected String text(String key) {
        return mAd.isNull(key) ? null : mAd.optString(key, null);
    }

    protected Image image(String key) {
        String uri = text(key);
        return TextUtils.isEmpty(uri) ? null : new Image(Uri.parse(uri));
    }

    public CharSequence getHeadline() {
        return text("headline");
    }

    public CharSequence getBody() {
        return text("body");
    }

    public CharSequence getCallToAction() {
        return text("call_to_action");
    }

    public List<Image> getImages() {
        Image image = image("image");
        return image == null ? Collections.<Image>emptyList() : new ArrayList<>(Collections.singletonList(image));
    }

    /**
     * The ad's extra values (strings and numbers).
     */
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        JSONObject values = mAd.optJSONObject("extras");
        if (values != null) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = values.opt(key);
                if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    extras.putDouble(key, ((Number) value).doubleValue());
                } else if (value != null) {
                    extras.putString(key, String.valueOf(value));
                }
            }
        }
        return extras;
    }

    String getClickUrl() {
        return text("click_url");
    }

    public static class Image {
        private final Uri mUri;

        public Image(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }

        /**
         * The stand-in downloads nothing: load the image from getUri().
         */
        public Drawable getDrawable() {
            return null;
        }
    }
}
