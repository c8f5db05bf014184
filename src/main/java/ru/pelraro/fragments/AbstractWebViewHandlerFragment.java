/*
 * Base for fragments that show a WebView: subclasses build their content in createContentView,
 * which onCreateView runs through an AsyncChain. A failure there is reported, shown to the user
 * and turned into a null view. A flag records success, and onResume finishes the host activity
 * when no view was created. The fragment holds at most one MailWebViewClient: attaching a new one
 * releases the previous one, and detaching the fragment releases the current one.
 */
package ru.pelraro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.ItemViewFactory;
import ru.pelraro.fragments.mailbox.MailWebViewClient;
import ru.pelraro.fragments.mailbox.UndoSnackbarFragment;
import ru.pelraro.fragments.mailbox.WebViewClientHost;
import ru.pelraro.fragments.mailbox.newmail.MessageContent;
import ru.pelraro.fragments.utils.AsyncChain;
import ru.pelraro.uikit.dialog.MailAlertDialog;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LogFactory;
import ru.pelraro.util.Reporter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.FailureCallback;

@LogConfig(
		logLevel = Level.D,
		logTag = "AbstractWebViewHandlerFragment"
)
public abstract class AbstractWebViewHandlerFragment extends UndoSnackbarFragment {

    private static final Log LOG = Log.getLog(AbstractWebViewHandlerFragment.class);

	private MailWebViewClient<? extends WebViewClientHost> webViewClient;
    private boolean viewCreated = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return AsyncChain.from(getActivity())
                .withCallable(new Callable<View>() {
                    @Override
                    public View call() throws Exception {
                        View view = createContentView(inflater, container, savedInstanceState);
                        // Set only after createContentView returns without throwing; onResume
                        // reads it.
                        viewCreated = true;
                        return view;
                    }
                })
                .onFailure(new FailureCallback<Throwable, View>() {
                    @Override
                    public View call(Throwable t) {
                        ErrorReporter.from(getContext(), "FragmentCreateViewFail")
                                .report("AbstractWebViewHandlerFragment.createView", t, LogFactory.createAppLog(getContext()));
                        showInflateError();
                        // A null view is the failure result; viewCreated stays false, so onResume
                        // will finish the activity.
                        return null;
                    }
                }).execute();
    }

    protected void showInflateError() {
        Reporter.from(getContext()).createBuilder().message(R.string.webview_inflate_failed).error().show();
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        // Handles the failure path of onCreateView: with no content view there is nothing to show,
        // so the host activity is closed.
        if (!viewCreated) {
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseWebViewClient();
    }

    @Keep
    public MailWebViewClient getWebViewClient() {
        return webViewClient;
    }

	protected void attachWebViewClient(WebView webView, MessageContent messageContent, MailWebViewClient.AttachSource attachSource) {
        // Releasing first keeps a single live client per fragment; otherwise the replaced client
        // would never get release().
        releaseWebViewClient();
		webViewClient = ItemViewFactory.from(getContext()).get(this, messageContent, attachSource);
		webView.setWebViewClient(webViewClient);
	}

    protected void showSubmitFormNotSupportedDialog() {
        final MailAlertDialog.Builder dialogBuilder = new MailAlertDialog.Builder(getActivity());
        // The OK listener does nothing itself; the dialog only informs the user that form
        // submission isn't supported.
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(getContext().getString(R.string.submit_form_not_supported, getContext().getString(R.string.submit_form_not_supported_title_app_name)))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogBuilder.create().show();
    }

	private void releaseWebViewClient() {
		// The null check makes the call harmless when no client was attached or it was already
		// released.
		if (webViewClient != null) {
			webViewClient.release();
			webViewClient = null;
		}
	}
}
