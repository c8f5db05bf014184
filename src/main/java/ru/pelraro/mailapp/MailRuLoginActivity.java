/*
 * Drives the app's login flow on top of the shared login activity, choosing the first screen from
 * the launch extras, tutorial state and login experiments. It supplies this app's fragments,
 * avatars and login checker. Configuration updates reach it through an observer that is attached
 * only between onStart and onStop; each update calls updateFromConfiguration. Step messages are
 * routed to a message step fragment.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.AbstractRepository;
import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.auth.AccountLoginFragment;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginScreenSettings;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.MessageReceiver;
import ru.pelraro.config.ConfigurationListener;
import ru.pelraro.config.DetachableConfigurationObserver;
import ru.pelraro.fragments.mailbox.ConfigurableLoginSuggestFragment;
import ru.pelraro.mailapp.experiment.LoginExperiment;
import ru.pelraro.mailapp.webview.WebViewStepFragment;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.LoginSuggestSettingsImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.ui.BackgroundTinter;
import ru.pelraro.util.Reporter;
import ru.pelraro.utils.Locator;

public class MailRuLoginActivity extends LoginActivity implements ConfigurationListener {

	/**
	 * Observes the configuration request from onCreate on, but forwards to this activity only
	 * while it is attached.
	 */
	private final DetachableConfigurationObserver configurationObserver = new DetachableConfigurationObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.MailRuLoginActivity");
		super.onCreate(savedInstanceState);
		setLoginChecker(new MailRuLoginChecker());

		BackgroundTinter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color)
				.apply();
		// Results are delivered on the main thread executor to the observer, which passes them to
		// onConfigurationReady while attached.
		getConfiguration().getRequest().observe(CommandExecutors.mainThread(), configurationObserver);
	}

	@Override
	protected void setupLayout() {
		LoginExperiment experiment = new LoginExperiment();
		experiment.runLoginExperiment(this);
	}

	/**
	 * Re-picks the start screen from the launch extras, then handles the launch intent again.
	 */
	public void reloadWithLaunchIntent() {
		checkLaunchIntent();
		handleIntent(getIntent());
	}

	/**
	 * Unlike reload, this always returns to the default login before handling the launch intent
	 * again.
	 */
	public void retryWithLaunchIntent() {
		showDefaultLogin();
		handleIntent(getIntent());
	}

	private void checkLaunchIntent() {
		String emailAccount = getIntent().getStringExtra("EMAIL_SERVICE_TYPE");
		String mailRuAccount = getIntent().getStringExtra("mailru_accountType");
		String login = getIntent().getStringExtra("add_account_login");
		boolean registerNewMyCom = getIntent().getBooleanExtra("REGISTER_NEW_MYCOM_ACCOUNT", false);

		// Any add-account extra (service type, account type, login or the register flag) sends the
		// user straight to the default login.
		if (emailAccount != null || mailRuAccount != null || login != null || registerNewMyCom) {
			showDefaultLogin();
		} else {
			if ("my_com".equals("hotmail")) {
				showHotmailLogin();
			} else if ("my_com".equals("wirtualna_pl")) {
				showDefaultLogin();
				selectDomain("LOGIN_TO_WP_PL_DOMAIN", false);
			} else {
				showDefaultLogin();
				selectDomain("LOGIN_TO_OTHER_DOMAIN", false);
			}
		}
	}

	@Override
	protected void showLogin(Bundle arguments) {
		// The Outlook experiment runs before each login screen is shown.
		LoginExperiment experiment = new LoginExperiment();
		experiment.runOutlookExperiment(this);
		super.showLogin(arguments);
	}

	@Override
	protected LoginScreenSettings createLoginScreenSettings() {
		return new LoginScreenSettings();
	}

	private CommonDataManager getDataManager() {
		return CommonDataManager.from(getApplication());
	}

	/**
	 * Looked up through the Locator on every call rather than kept in a field.
	 */
	private AbstractRepository getConfiguration() {
		return Locator.from(getApplicationContext())
				.locate(AbstractRepository.class);
	}

	@Override
	public void loadDefaultAvatar(ImageView imageView, int defaultResource) {
		// Ignores defaultResource and always uses the conversation avatar drawable.
		imageView.setImageResource(R.drawable.avatar_conversation);
	}

	@Override
	public void loadAvatar(ImageView iconView, String email, int defaultResource) {
		// Loads by email from the default image cache; defaultResource is not used.
		ImageLoaderRepository.from(this).getDefaultCache().loadAvatar(iconView, email, null, this);
	}

	@Override
	protected AuthDelegate createDelegate() {
		return new BaseAuthDelegate<>();
	}

	@Override
	protected AccountLoginFragment createLoginFragment(String email, Bundle extras) {
		return MailRuLoginFragment.newInstance(email, extras);
	}

	@Override
	public LoginSuggestFragment.LoginSuggestSettings getLoginSuggestSettings() {
		return new LoginSuggestSettingsImpl(getConfiguration().getConfiguration());
	}

	@Nullable
	@Override
	protected LoginSuggestFragment createLoginSuggestFragment() {
		return new ConfigurableLoginSuggestFragment();
	}

	@Override
	public void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.MailRuLoginActivity");
		super.onStart();
		// Attached after the base onStart and detached after the base onStop, so configuration
		// callbacks arrive only while the activity is started.
		configurationObserver.onAttach(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		configurationObserver.onDetach();
	}

	@Override
	protected Fragment createWelcomeFragment() {
		return new WelcomeFragment();
	}

	@Override
	protected Fragment createServiceChooserFragment() {
		return new ServiceChooserFragment();
	}

	@Override
	protected Fragment createAccountTypeFragment() {
		return new AccountTypeFragment();
	}

	@Override
	protected void showStartScreen() {
		// Shown once: the preference defaults to true and is cleared after showing. Users who
		// already have a MyCom account skip it without clearing the flag.
		if(shouldShowTutorial() && !getDataManager().hasMyComAccount(this)) {
			showTutorial();
			markTutorialShown();
		} else {
			super.showStartScreen();
		}
	}

	@Override
	public void onMessageHandle(Message msg) {
		// The base class handles the message first; then show-step messages open a
		// MessageStepFragment built from the message data.
		super.onMessageHandle(msg);
		msg.dispatch(new MessageHandler());
	}

	private void showTutorial() {
		showFragment(new MyComTutorialFragment());
	}

	private boolean shouldShowTutorial() {
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("tutorial_my_com_service", true);
	}

	private void markTutorialShown() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.edit()
				.putBoolean("tutorial_my_com_service", false)
				.apply();
	}

	@Override
	protected Fragment createWebViewFragment() {
		return new WebViewStepFragment();
	}

	private void showFragmentWithArgs(Bundle args) {
		MessageStepFragment fragment = new MessageStepFragment();
		fragment.setArguments(args);
		showFragment(fragment);
	}

	@Override
	public void onAuthFinished() {
		super.onAuthFinished();
		// Flushes pending reports once the base class has finished authentication.
		Reporter.from(getApplicationContext()).flush();
	}

	private class MessageHandler extends MessageReceiver {

		@Override
		public void onShowStep(Message msg) {
			showFragmentWithArgs(msg.getData());
		}
	}

	@Override
	public void onConfigurationReady(Configuration configuration) {
		updateFromConfiguration();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.MailRuLoginActivity");
		super.onResume();
	}
}
