/*
 * Runs one OAuth sign-in inside the calling activity. start() builds a web view, applies the
 * optional config and session cookie, loads the authorize page and watches every navigation. The
 * authorize address is built from the server scheme and host stored in default shared preferences,
 * or the packaged defaults when none are stored, and client id, redirect address and scope are
 * added only when params were given. A navigation to an address starting with the redirect address
 * is turned into a result for the activity, which is also the listener. setCookie and
 * setWebViewConfig only take effect when called before start().
 */
package ru.pelraro.auth.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.mail.R;

import ru.pelraro.auth.WebViewConfig;
import ru.pelraro.auth.sdk.OAuthParams;

/**
 * One sign-in asked by another app: the mail service's OAuth page opens in a web view, signed in
 * with an account's session where one is given (setCookie), and its answer at the app's redirect
 * address (a "code"/"access_token", or an "error") is handed back.
 */
public class OAuthLoginRequest {

    /**
     * Extra keys of the OK result; they are also the query parameter names read from the redirect
     * address.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_CODE = "code";

    private final Activity mActivity;
    private final ResultListener mListener;
    private final OAuthParams mParams;
    private String mCookieDomain;
    private String mCookie;
    private WebViewConfig mWebViewConfig;

    public interface ResultListener {
        void onLoginResult(int resultCode, @Nullable Intent data);
    }

    /**
     * Without params no client query is added and handleRedirect never intercepts, so the result
     * listener is never called.
     */
    public <T extends Activity & ResultListener> OAuthLoginRequest(T activity) {
        this(activity, null);
    }

    /**
     * The intersection bound lets one object be both the web view's host and the listener.
     */
    public <T extends Activity & ResultListener> OAuthLoginRequest(T activity, OAuthParams params) {
        mActivity = activity;
        mListener = activity;
        mParams = params;
    }

    /**
     * Stored only; start() puts it into the process-wide CookieManager, and only when the cookie
     * is non-null.
     */
    public void setCookie(String domain, String cookie) {
        mCookieDomain = domain;
        mCookie = cookie;
    }

    public void setWebViewConfig(WebViewConfig config) {
        mWebViewConfig = config;
    }

    public void start() {
        WebView webView = new WebView(mActivity);
        if (mWebViewConfig != null) {
            mWebViewConfig.apply(webView);
        }
        if (mCookie != null) {
            CookieManager.getInstance().setCookie(mCookieDomain, mCookie);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the web view from loading the redirect address itself; false lets
                // every other page load.
                return handleRedirect(url);
            }
        });
        // The web view replaces the activity's whole content.
        mActivity.setContentView(webView);
        webView.loadUrl(buildAuthorizeUrl());
    }

    private String buildAuthorizeUrl() {
        String scheme = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("server_scheme", mActivity.getString(R.string.server_default_scheme));
        String host = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("server_host", mActivity.getString(R.string.server_default_host));
        Uri.Builder builder = Uri.parse(scheme + "://" + host + "/oauth/authorize").buildUpon();
        if (mParams != null) {
            builder.appendQueryParameter("client_id", mParams.getClientId())
                    .appendQueryParameter("redirect_uri", mParams.getRedirectUri())
                    .appendQueryParameter("scope", mParams.getScope());
        }
        return builder.build().toString();
    }

    private boolean handleRedirect(String url) {
        if (mParams == null || !url.startsWith(mParams.getRedirectUri())) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // An error parameter that is present, even empty, cancels with no data; otherwise OK is
        // sent, and either extra is null when its parameter is absent.
        if (uri.getQueryParameter("error") != null) {
            mListener.onLoginResult(Activity.RESULT_CANCELED, null);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_CODE, uri.getQueryParameter(EXTRA_CODE));
            data.putExtra(EXTRA_ACCESS_TOKEN, uri.getQueryParameter(EXTRA_ACCESS_TOKEN));
            mListener.onLoginResult(Activity.RESULT_OK, data);
        }
        return true;
    }
}
