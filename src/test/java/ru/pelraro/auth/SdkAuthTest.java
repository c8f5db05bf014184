/*
 * Checks that the sign-in activity for other apps refuses callers whose signature it does not
 * accept. After a real sign-in, three callers are tried: an installed package with an arbitrary
 * signature, a package that is not installed, and no calling activity at all. Each activity is
 * driven until it finishes itself. Each must end with RESULT_FIRST_USER and no result intent, so
 * no account data is handed back.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in for other apps: the caller's signature is checked before any account is offered.
 * The trusted fingerprints are the maker's, which this build does not have, so every caller is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAuthTest {

    private static Activity startFrom(String callerPackage) {
        // The action, client id and redirect URI form the request another app would send. The
        // class is set explicitly so the activity is built directly, without intent resolution.
        Intent intent = new Intent("ru.pelraro.auth.sdk.OAUTH_LOGIN_V1").setClass(RuntimeEnvironment.getApplication(), SdkAuthActivity.class)
                .putExtra("client_id", "42").putExtra("redirect_uri", "caller://oauth");
        ActivityController<SdkAuthActivity> controller = Robolectric.buildActivity(SdkAuthActivity.class, intent);
        // With null the calling activity stays unset, as when the screen is opened with
        // startActivity instead of for a result.
        if (callerPackage != null) {
            shadowOf(controller.get()).setCallingActivity(new ComponentName(callerPackage, callerPackage + ".Main"));
        }
        final Activity activity = controller.setup().get();
        // The refusal may come from background work, so the main looper runs until the activity
        // finishes itself.
        TestServer.await(activity::isFinishing);
        return activity;
    }

    @Test
    public void callerWithoutATrustedSignatureGetsNoAccount() throws Exception {
        // An account exists, so a refusal cannot be caused by having nothing to offer.
        TestServer.signIn(TestServer.start(), "user@pelraro.ru", "secret");
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.caller";
        // The bytes only need to differ from every accepted fingerprint.
        caller.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);

        for (Activity refused : new Activity[]{startFrom("com.example.caller"), startFrom("com.example.unknown"), startFrom(null)}) {
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(refused).getResultCode());
            assertNull(shadowOf(refused).getResultIntent());
        }
    }
}
