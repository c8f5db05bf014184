// Stand-in for Google App Invites (not served by a registry; no Google service): the invitation is
// an ordinary share of the message and the deep link, which the user sends with any app.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final CharSequence mTitle;
        private CharSequence mMessage;
        private Uri mDeepLink;
        private Uri mCustomImage;
        private String mTrackingId;

        public IntentBuilder(CharSequence title) {
            mTitle = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mDeepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            mCustomImage = image;
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            mTrackingId = trackingId;
            return this;
        }

        public Intent build() {
            // The custom image and tracking id are never used here, while the real builder passes
            // them on with the invitation.
            String text = (mMessage != null ? mMessage : "") + (mDeepLink != null ? " " + mDeepLink : "");
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, mTitle)
                    .putExtra(Intent.EXTRA_TEXT, text.trim());
            return Intent.createChooser(send, mTitle);
        }
    }
}
