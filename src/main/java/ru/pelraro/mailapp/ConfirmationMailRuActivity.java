/*
 * Confirms a registration by code, on top of the shared confirmation screen. It tints the
 * background, picks the libverify code fragment when the intent asks for it, and starts a mailbox
 * refresh once an account is registered. The lifecycle overrides record start-trace timings before
 * calling the base class.
 */
package ru.pelraro.mailapp;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.LibverifyConfirmationCodeFragment;
import ru.pelraro.fragments.mailbox.MailboxLoadingIndicator;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.registration.ui.ConfirmationActivity;
import ru.pelraro.registration.ui.ConfirmationCodeFragment;
import ru.pelraro.ui.BackgroundTinter;

public class ConfirmationMailRuActivity extends ConfirmationActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.ConfirmationMailRuActivity");
		super.onCreate(savedInstanceState);
		// The tint targets the view with id picture_background, which is looked up only after the
		// base onCreate has run.
		BackgroundTinter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color)
				.apply();
	}

	@Override
	protected AuthDelegate createDelegate() {
		return new BaseAuthDelegate<>();
	}

	@Override
	protected ConfirmationCodeFragment createConfirmationCodeFragment() {
		// The "need_use_lib_verify" extra defaults to false, so without it the base class's
		// fragment is used.
		return getIntent().getBooleanExtra("need_use_lib_verify", false) ? new LibverifyConfirmationCodeFragment() : super.createConfirmationCodeFragment();
	}

	@Override
	public void onAccountRegistered(String email, AccountData accountData, String param) {
		final Context appContext = getApplicationContext();
		// The refresh task starts before the base class handles the registered account.
		MailboxLoadingIndicator.from(appContext).getRefreshTask().start();
		super.onAccountRegistered(email, accountData, param);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.ConfirmationMailRuActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.ConfirmationMailRuActivity");
		super.onStart();
	}
}
