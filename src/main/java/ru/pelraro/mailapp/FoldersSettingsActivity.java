/*
 * Opens the folder list settings for the account named by the "account_login" extra. The fragment
 * goes into the content root, and a view event is logged. As the mail items callback, it shows
 * snackbar messages over the content view. The fragment is added only when none tagged
 * "folders_settings_fragment" exists yet. This keeps restored instances from being duplicated when
 * the activity is recreated.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.FoldersFragment;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.BaseAppReporter;

public class FoldersSettingsActivity extends BaseMailActivity implements MailItemsCallback {
	@Override
	@Analytics
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.FoldersSettingsActivity");
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("folders_settings_fragment");
		if (fragment == null) {
			// ChooseAccountActivity supplies this extra when it launches the folders action;
			// without it the fragment gets a null login.
			fragment = FoldersFragment.newInstance(getIntent().getStringExtra("account_login"));
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(android.R.id.content, fragment, "folders_settings_fragment");
			ft.commit();
		}
		// The event carries no parameters and is skipped only for instances that implement
		// AnalyticsExempt.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (!(this instanceof AnalyticsExempt)) {
			AnalyticsTracker.from(this).logEvent("Settings_Folders_View", params);
		}
	}

	@Override
	public boolean showSnackbar(String message, BaseAppReporter.Period period) {
		// The snackbar attaches to the activity's content root, and the period maps to its
		// duration. The method reports true after showing it.
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, period.getSnackbarValue());
		snackbar.show();
		return true;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.FoldersSettingsActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.FoldersSettingsActivity");
		super.onStart();
	}
}
