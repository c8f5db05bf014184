/*
 * Shows a sign-in step as a web page inside a fragment. onCreateView builds a plain FrameLayout,
 * and inflateWebView adds a WebView to it and loads the "url" argument. Every navigation the page
 * starts passes through the client, which looks for an "error" query parameter. When the host is a
 * LoginActivity, the client hands that error to it as an AUTH_FAILED message instead of loading
 * the address.
 */
package ru.pelraro.auth.webview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.Message;

/**
 * A sign-in step done on a web page (the "url" argument). When the page sends the browser to a
 * address carrying "error", the login screen is told of the failure.
 */
public class MailSecondStepFragment extends Fragment {

    private FrameLayout mRoot;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = new FrameLayout(getContext());
        inflateWebView(mRoot);
        return mRoot;
    }

    /**
     * Creates the web view (which can fail where no web view is installed) and loads the page.
     */
    protected void inflateWebView(View rootView) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Opaque URIs such as mailto: can't be asked for query parameters
                // (getQueryParameter throws on them), so they count as having no error.
                String error = uri.isHierarchical() ? uri.getQueryParameter("error") : null;
                if (error != null && getActivity() instanceof LoginActivity) {
                    Bundle data = new Bundle();
                    data.putString("error", error);
                    ((LoginActivity) getActivity()).onMessageHandle(new Message(Message.Type.AUTH_FAILED, data));
                    // True stops the web view from loading the error address. False lets every
                    // other address load as usual, including an error address when the host isn't
                    // a LoginActivity.
                    return true;
                }
                return false;
            }
        });
        ((ViewGroup) rootView).addView(webView);
        // Without arguments or a "url" value, the web view stays blank.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
