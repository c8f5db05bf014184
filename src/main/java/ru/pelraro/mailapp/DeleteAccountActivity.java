/*
 * Hosts the delete-account layout and acts as the mail items callback for it. Snackbar requests
 * are shown through an updater bound to the layout's coordinator view. The lifecycle overrides
 * only record start-trace timings before calling the base class.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.BaseAppReporter;

public class DeleteAccountActivity extends BaseMailActivity implements MailItemsCallback {
	private SnackbarUpdater snackbarUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.DeleteAccountActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_account_activity);
		// The layout must be set first, since the updater is built on its coordinator_layout view.
		snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
	}

	@Override
	public boolean showSnackbar(String message, BaseAppReporter.Period period) {
		// The period is converted to a snackbar duration. The method always returns true after
		// showing the message.
		snackbarUpdater.show(message, period.getSnackbarValue());
		return true;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.DeleteAccountActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.DeleteAccountActivity");
		super.onStart();
	}
}
