/*
 * Runs the app under Robolectric as a hand-driven launcher. System properties choose the mailboxes
 * to create and sign in to, the activity to open, and its string extras. start builds that
 * activity, follows each activity it starts for up to five hops, and returns the last one. The
 * last activity's decor view is drawn into an ARGB bitmap and written as a PNG, and print then
 * dumps the visible view tree, with sizes and texts, to standard output.
 */
package ru.pelraro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.util.push.PushTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric from its manifest, opens the
 * launcher (or the activity named by -Dactivity, with -Dextras="key=value;..."), follows the screens
 * it starts and saves a PNG of the last one to target/screen.png (or -Dscreen). The device has Play
 * services, so the app registers for pushes. With -Dlogin=e-mail (or several, comma-separated)
 * the mail-server stand-in runs, holds each mailbox with a welcome mail, and the app signs in first
 * (the last one is the active account).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PushTest.DeviceWithPlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Sign-ins happen before the first activity starts, so the launcher finds the accounts
        // already in place. Each address gets the password password and one welcome mail before it
        // signs in.
        String login = System.getProperty("login");
        if (login != null) {
            MailServerStub server = TestServer.start();
            for (String one : login.split(",")) {
                server.getStore().addAccount(one, "password");
                server.getStore().deliver("Mail server", "postmaster@localhost", one, "Welcome",
                        "<p>Your mailbox " + one + " is ready.</p>");
                TestServer.signIn(server, one, "password");
            }
        }
        Activity activity = start(Class.forName(System.getProperty("activity",
                "ru.pelraro.mailapp.SplashScreenActivity")), System.getProperty("extras", ""));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
        // zero, so the view must already have been laid out by start's visible step.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " saved to " + file);
        print(root, "");
    }

    /**
     * Starts the activity and then each activity it starts in turn, as the system would.
     */
    static Activity start(Class<?> activityClass, String extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        // Extras are key=value pairs split on semicolons and then at the first equals sign, so
        // a=b=c gives key a and value b=c. A piece with no equals sign or an empty key is skipped,
        // and this includes the empty default extras. Every value is put in as a string.
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = null;
        // The loop stops when the current activity starts nothing, starts an intent without an
        // explicit component, or reaches five hops, so screens that keep opening screens cannot
        // loop forever.
        for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
            activity = Robolectric.buildActivity(classOf(intent), intent).setup().visible().get();
            // Idling the main looper runs posted work, so an activity started from a posted
            // callback is recorded before the next started intent is read.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component class missing from the test classpath becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
