/*
 * Runs web view inflation work through AsyncChain. If that work throws, it shows a long toast with
 * the webview_inflate_failed text and finishes the activity. The activity is held for the
 * inflater's lifetime and supplies both the application context and the error string.
 */
package ru.pelraro.mailapp.webview;

import android.app.Activity;
import android.widget.Toast;

import com.my.mail.R;

import java.util.concurrent.Callable;

import ru.pelraro.fragments.utils.AsyncChain;
import ru.pelraro.utils.safeutils.FailureCallback;

public class WebViewInflater {
    private final Activity activity;

    public WebViewInflater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the runnable inside an AsyncChain; any throwable it raises goes to onFailure.
     */
    public void inflateThen(final Runnable runnable) {
        AsyncChain.from(activity.getApplicationContext())
                .withCallable(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        runnable.run();
                        // The Runnable is wrapped in a Callable<Void> because AsyncChain accepts
                        // callables, and null is the only value Void allows.
                        return null;
                    }
                })
                .onFailure(new FailureCallback<Throwable, Void>() {
                    @Override
                    public Void call(Throwable throwable) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.webview_inflate_failed), Toast.LENGTH_LONG).show();
                        // Finishing closes the screen whose inflation failed. The toast uses the
                        // application context, so it stays visible after the activity goes.
                        activity.finish();
                        return null;
                    }
                })
                .execute();
    }
}
