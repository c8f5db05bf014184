/*
 * Handles shared content with a mail-to-self parser and fragment factory, reusing
 * SharingActivity's parsing path. The message container stays hidden and transparent until the
 * fragment calls onContentShown. After that it is visible with a white background, and the flag
 * survives recreation through the saved instance state.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.SelfMailFragmentFactory;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.share.ShareParser;
import ru.pelraro.share.parsers.ShareComponentProvider;

public class MailToMySelfActivity extends SharingActivity implements SelfMailFragmentFactory.MailToSelfListener {
	private View contentContainer;
	private boolean contentVisible = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.MailToMySelfActivity");
		super.onCreate(savedInstanceState);
		// Looked up after super.onCreate, because WriteActivity.onCreate sets the layout that
		// contains this view.
		contentContainer = findViewById(R.id.write_message_container);
		// A fresh start, or a bundle without the key, gives false, so the container begins hidden.
		contentVisible = savedInstanceState != null && savedInstanceState.getBoolean("content_visible", false);
		updateContentVisibility();
	}

	private void updateContentVisibility() {
		contentContainer.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
		contentContainer.setBackgroundColor(getResources().getColor(contentVisible ? android.R.color.white : android.R.color.transparent));
	}

	@Override
	protected ShareParser getShareParser() {
		// SharingActivity.getNewMailParameters calls this hook, so the launching intent is parsed
		// with this parser instead of the default one.
		return ShareComponentProvider.createMailToSelfParser(getApplicationContext());
	}

	@Override
	protected NewMailFragment createFragment(NewMailParameters parameters) {
		// Overriding this bypasses SharingActivity.createFragment, so the share-extension view
		// event is not logged for this screen.
		return SelfMailFragmentFactory.newInstance(parameters);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putBoolean("content_visible", contentVisible);
    }

	@Override
	public void onContentShown() {
		contentVisible = true;
		updateContentVisibility();
	}

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.MailToMySelfActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.MailToMySelfActivity");
        super.onStart();
    }
}
