/*
 * Opens the mail filters settings for the account named by the "account_login" extra, and logs a
 * view event. The fragment is added only when none with its tag exists. A recreated activity
 * therefore reuses the fragment the manager restored.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.FiltersFragment;
import ru.pelraro.ui.BaseMailActivity;

public class FiltersSettingsActivity extends BaseMailActivity {
	@Override
	@Analytics
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.FiltersSettingsActivity");
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag lookup keeps a second filters fragment from being stacked over a restored one.
		Fragment fragment = fragmentManager.findFragmentByTag("filters_settings_fragment");
		if (fragment == null) {
			// A missing extra passes a null login to the fragment.
			fragment = FiltersFragment.newInstance(getIntent().getStringExtra("account_login"));
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(android.R.id.content, fragment, "filters_settings_fragment");
			ft.commit();
		}
		// The event is sent with an empty parameter map, unless this instance implements
		// AnalyticsExempt.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (!(this instanceof AnalyticsExempt)) {
			AnalyticsTracker.from(this).logEvent("Settings_Filters_View", params);
		}
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.FiltersSettingsActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.FiltersSettingsActivity");
		super.onStart();
	}
}
