package ru.pelraro.fragments.mailbox;

import android.app.Activity;

/**
 * Host of a web view whose links and resources a {@link MailWebViewClient} handles.
 */
public interface WebViewClientHost {
    Activity getActivity();
}
