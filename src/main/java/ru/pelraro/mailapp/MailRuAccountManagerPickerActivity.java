/*
 * Wraps the shared account picker screen, tinting its background with the main background color
 * after the base setup, and records start-trace timings in each lifecycle callback.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.auth.AccountManagerPickerActivity;
import ru.pelraro.ui.BackgroundTinter;

public class MailRuAccountManagerPickerActivity extends AccountManagerPickerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.MailRuAccountManagerPickerActivity");
		super.onCreate(savedInstanceState);
		// Runs after the base onCreate, so the background view is looked up once the base screen
		// has been created.
		BackgroundTinter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color)
				.apply();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.MailRuAccountManagerPickerActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.MailRuAccountManagerPickerActivity");
		super.onStart();
	}
}
