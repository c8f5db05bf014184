/*
 * Replaces the parent's direct web view inflation with one routed through WebViewInflater, so an
 * inflation error ends the activity with a toast.
 */
package ru.pelraro.mailapp.webview;

import android.view.View;

import ru.pelraro.auth.webview.MailSecondStepFragment;

public class WebViewStepFragment extends MailSecondStepFragment {
    @Override
    protected void inflateWebView(final View rootView) {
        new WebViewInflater(getActivity()).inflateThen(new Runnable() {
            @Override
            public void run() {
                // The qualified super call is needed inside the anonymous Runnable to reach
                // MailSecondStepFragment's implementation. An unqualified inflateWebView would
                // recurse into this override.
                WebViewStepFragment.super.inflateWebView(rootView);
            }
        });
    }
}
