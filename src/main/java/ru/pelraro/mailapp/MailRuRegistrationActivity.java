/*
 * Uses the shared registration screen with the libverify layout and tints its background with the
 * main background color. It also records start-trace timings before each base lifecycle call.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.registration.RegistrationActivity;
import ru.pelraro.ui.BackgroundTinter;

public class MailRuRegistrationActivity extends RegistrationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.MailRuRegistrationActivity");
		super.onCreate(savedInstanceState);

		// Runs after the base onCreate, by which point the layout from getLayoutRes has been
		// looked up.
		BackgroundTinter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color)
				.apply();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.registration_libverify;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.MailRuRegistrationActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.MailRuRegistrationActivity");
		super.onStart();
	}
}
