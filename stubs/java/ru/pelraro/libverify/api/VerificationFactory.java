// Stand-in for the phone-verification library's entry point (not bundled with this build): the
// app's push-token refresh tells it nothing, as there is no verification service to tell.
package ru.pelraro.libverify.api;

import android.content.Context;

public final class VerificationFactory {

    private VerificationFactory() {
    }

    public static void refreshGcmToken(Context context) {
    }
}
