/*
 * Holds one optional user agent, set through the builder, and applies it along with enabled
 * JavaScript to each web view passed in. It holds no other state, so one config can serve many web
 * views.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings of the web views that sign in: JavaScript on, and the user agent given (the web view's
 * own when none is).
 */
public class WebViewConfig {

    /**
     * Null leaves the web view's own user agent in place.
     */
    private final String mUserAgent;

    private WebViewConfig(String userAgent) {
        mUserAgent = userAgent;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (mUserAgent != null) {
            settings.setUserAgentString(mUserAgent);
        }
    }

    public static class Builder {
        private final String mUserAgent;

        /**
         * The context is accepted but not kept.
         */
        public Builder(Context context, String userAgent) {
            mUserAgent = userAgent;
        }

        public WebViewConfig build() {
            return new WebViewConfig(mUserAgent);
        }
    }
}
