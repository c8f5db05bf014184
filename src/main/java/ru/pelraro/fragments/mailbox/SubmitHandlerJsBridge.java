/*
 * Bridge object for page JavaScript in a WebView. It reports a blocked form submission to a
 * listener on the main thread, and it answers whether form submission is enabled by reading the
 * repository configuration at the moment of each call.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ru.pelraro.AbstractRepository;
import ru.pelraro.utils.Locator;

public class SubmitHandlerJsBridge {

    public static final String JS_CLASS_NAME = "SubmitHandlerJsBridge";
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final SubmitHandlerListener mSubmitHandlerListener;
    private final Context mAppContext;

    public SubmitHandlerJsBridge(SubmitHandlerListener submitHandlerListener, Context appContext) {
        mSubmitHandlerListener = submitHandlerListener;
        mAppContext = appContext;
    }

    @JavascriptInterface
    public void onFormSubmitPrevented() {
        // JavascriptInterface methods are not called on the UI thread, so the listener call is
        // posted to the main looper.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSubmitHandlerListener.onSubmitPrevented();
            }
        });
    }

    @JavascriptInterface
    public boolean isSubmitFormEnabled() {
        // Runs synchronously on the caller's thread and looks up the configuration on every call,
        // so it reflects the current setting.
        return Locator.from(mAppContext).locate(AbstractRepository.class).getConfiguration().isSubmitFormEnabled();
    }

}
