/*
 * Reads the target URL and the account login from the launching intent, looks up the account's
 * token for this app's account and token type, sets it as a cookie for the URL's host, and then
 * loads the page in a bare WebView.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.auth.Authenticator;

/**
 * Opens a page of the mail service ("url" extra) in a web view signed in as the account the
 * extras name ("account_login"): the account's session goes along as the "session" cookie.
 * Without a page to open it closes.
 */
public class AuthorizedWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String login = getIntent().getStringExtra("account_login");
        // Checked before any token lookup, so an intent without a URL does no account work;
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (login != null) {
            // When no token comes back, or no login was given, the page still loads, only without
            // the session cookie.
            String token = Authenticator.getAccountManagerWrapper(this)
                    .peekToken(new Account(login, Authenticator.ACCOUNT_TYPE), Authenticator.AUTH_TOKEN_TYPE);
            if (token != null) {
                CookieManager.getInstance().setCookie(Uri.parse(url).getHost(), "session=" + token);
            }
        }
        WebView webView = new WebView(this);
        // Giving the WebView any WebViewClient makes it load followed links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
