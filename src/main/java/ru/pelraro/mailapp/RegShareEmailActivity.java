/*
 * Hosts the email-sharing registration screen in a layout chosen by the intent. It shows snackbar
 * messages through an updater bound to that layout's coordinator view. It closes when a folder
 * login is cancelled. The lifecycle overrides record start-trace timings before calling the base
 * class.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.BaseAppReporter;

public class RegShareEmailActivity extends BaseMailActivity implements MailItemsCallback {

	private SnackbarUpdater snackbarUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.RegShareEmailActivity");
		super.onCreate(savedInstanceState);
		// "extra_content_view" may swap in another layout resource, but it must still contain a
		// coordinator_layout ViewGroup for the updater below.
		setContentView(getIntent().getIntExtra("extra_content_view", R.layout.reg_share_email_chooser_activity));
		snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
	}

	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		// Cancelling a folder login ends this screen.
		finish();
	}

	@Override
	public boolean showSnackbar(String message, BaseAppReporter.Period period) {
		// Maps the period to a snackbar duration and always reports the message as shown.
		snackbarUpdater.show(message, period.getSnackbarValue());
		return true;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.RegShareEmailActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.RegShareEmailActivity");
		super.onStart();
	}
}
