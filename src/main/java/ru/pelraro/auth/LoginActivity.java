/*
 * Drives the add-account flow by swapping step fragments in one container, each tagged TAG_STEP,
 * with an optional suggestion fragment in a second container under TAG_SUGGEST. onCreate keeps any
 * account-manager response and builds the subclass's settings and delegate. signIn runs the
 * optional LoginChecker and then an AuthTokenCommand. Success reaches onSignedIn, which stores the
 * account-manager answer in mAuthenticatorResult and goes on to a welcome activity, a welcome step
 * or onAuthFinished. The overridden finish delivers that answer, or a cancel, to the response
 * exactly once. Subclasses supply every fragment, the settings, the delegate and the avatar
 * loading.
 */
package ru.pelraro.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.server.AuthTokenCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.registration.Statistic;
import ru.pelraro.registration.ui.AuthDelegate;

/**
 * The add-account screen. Its steps are fragments in one container: the account type (sign in or
 * create), the mail service chooser, the sign-in form (with suggestions of the device's accounts),
 * a web step for services that sign in on their own page, message steps, and the welcome step
 * after the account is added. Started by the account manager, it answers the account manager's
 * request with the account it added.
 */
public abstract class LoginActivity extends BaseToolbarActivity {

    /**
     * Same key in the starting intent, the login form's arguments and the welcome data, so a login
     * hint passes through unchanged.
     */
    public static final String EXTRA_LOGIN = "add_account_login";
    /**
     * Also the key under which the web step receives the selected service, which may be null.
     */
    public static final String EXTRA_SERVICE = "EMAIL_SERVICE_TYPE";
    public static final String EXTRA_ACCOUNT_TYPE = "mailru_accountType";
    /**
     * Whichever step currently fills the main container carries this tag, so every lookup of the
     * current step goes through it.
     */
    private static final String TAG_STEP = "login_step";
    private static final String TAG_SUGGEST = "login_suggest";
    /**
     * Request codes that tell apart the two results handled in onActivityResult.
     */
    private static final int REQUEST_REGISTRATION = 1;
    private static final int REQUEST_WELCOME = 2;
    /**
     * The welcome screen's answer when the user wants to add another account.
     */
    private static final int RESULT_ADD_ANOTHER = 2;

    /**
     * Stays null unless setLoginChecker is called; signIn then skips the local check.
     */
    private LoginChecker mLoginChecker;
    private LoginScreenSettings mScreenSettings;
    private AuthDelegate mDelegate;
    /**
     * Non-null only when the account manager started this screen; finish clears it so the response
     * is answered once.
     */
    private AccountAuthenticatorResponse mAuthenticatorResponse;
    /**
     * Set only on success; while it is still null, finish reports a cancel to the account manager.
     */
    private Bundle mAuthenticatorResult;
    /**
     * Null means no service chosen; it is copied into the login form's and the web step's
     * arguments each time they are shown.
     */
    private String mSelectedService;

    /**
     * Tells whether a login can sign in on this screen.
     */
    public interface LoginChecker {
        /**
         * The error to show for the login, or null when it may sign in.
         */
        @Nullable
        String check(Context context, String login, @Nullable String service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initActionBar();
        // The response arrives as a parcelable extra of the starting intent; for a start from
        // inside the app it is absent.
        mAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAuthenticatorResponse != null) {
            // Tells the account manager that the request goes on in this UI instead of being
            // answered at once.
            mAuthenticatorResponse.onRequestContinued();
        }
        // Created again on every onCreate, since these fields are not saved with the instance
        // state.
        mScreenSettings = createLoginScreenSettings();
        mDelegate = createDelegate();
        // After a recreation the fragment manager restores the steps itself; laying them out again
        // would add duplicates.
        if (savedInstanceState == null) {
            setupLayout();
        }
    }

    protected void setupLayout() {
        showStartScreen();
        // Runs after the start screen so that an intent hint opens the sign-in form in its place.
        handleIntent(getIntent());
    }

    protected void setLoginChecker(LoginChecker loginChecker) {
        mLoginChecker = loginChecker;
    }

    /**
     * The hints of the intent: a login to sign in with and the mail service it belongs to.
     */
    protected void handleIntent(Intent intent) {
        String service = intent.getStringExtra(EXTRA_SERVICE);
        String login = intent.getStringExtra(EXTRA_LOGIN);
        // Either extra alone opens the form; the login may be null, in which case the form opens
        // empty.
        if (service != null || login != null) {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_LOGIN, login);
            // A missing service leaves any earlier selection in place instead of clearing it.
            if (service != null) {
                mSelectedService = service;
            }
            showLogin(arguments);
        }
    }

    protected void showStartScreen() {
        showFragment(createAccountTypeFragment());
    }

    public void showServiceChooser() {
        showFragment(createServiceChooserFragment());
    }

    public void startRegistration() {
        startActivityForResult(new Intent(this, ru.pelraro.mailapp.MailRuRegistrationActivity.class), REQUEST_REGISTRATION);
    }

    /**
     * A registration ends on its confirmation screen, which hands its result (the account added)
     * back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration that returned data counts; a cancelled one leaves the
        // current step showing.
        if (requestCode == REQUEST_REGISTRATION && resultCode == RESULT_OK && data != null) {
            // The registration's extras become the account-manager answer that finish delivers.
            mAuthenticatorResult = data.getExtras();
            onAuthFinished();
        } else if (requestCode == REQUEST_WELCOME) {
            // Any welcome result other than add-another, back included, counts as done, because
            // the account was added before the welcome screen opened.
            if (resultCode == RESULT_ADD_ANOTHER) {
                showDefaultLogin();
            } else {
                onAuthFinished();
            }
        }
    }

    protected void showDefaultLogin() {
        // Clearing the service makes the form open for no particular service.
        mSelectedService = null;
        showLogin(null);
    }

    protected void showHotmailLogin() {
        showOutlookScreen();
    }

    /**
     * Services that sign in on their own page go through the web step.
     */
    public void showOutlookScreen() {
        // The web step gets the current service, possibly null, in its arguments.
        Fragment fragment = createWebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_SERVICE, mSelectedService);
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    /**
     * Picks the mail service of the sign-in; the form is shown for it at once or when it next
     * opens.
     */
    public void selectDomain(String service, boolean showLogin) {
        mSelectedService = service;
        if (showLogin) {
            showLogin(null);
        } else {
            // Without showing the form, only a login form that is already showing is told the new
            // service; any other step keeps it for the next showLogin.
            Fragment step = getSupportFragmentManager().findFragmentByTag(TAG_STEP);
            if (step instanceof AccountLoginFragment) {
                ((AccountLoginFragment) step).setService(service);
            }
        }
    }

    protected void showLogin(Bundle arguments) {
        // A caller's bundle is written to in place: its service entry is always replaced with
        // mSelectedService.
        Bundle extras = arguments == null ? new Bundle() : arguments;
        extras.putString(EXTRA_SERVICE, mSelectedService);
        AccountLoginFragment fragment = createLoginFragment(extras.getString(EXTRA_LOGIN), extras);
        showFragment(fragment);
        LoginSuggestFragment suggest = createLoginSuggestFragment();
        FragmentManager manager = getSupportFragmentManager();
        // Any earlier suggestion fragment is removed first, so at most one is ever attached.
        Fragment old = manager.findFragmentByTag(TAG_SUGGEST);
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        // Suggestions appear only when the subclass supplies a fragment and no login is prefilled;
        // for instance, a tapped suggestion reopens the form without them.
        if (suggest != null && TextUtils.isEmpty(extras.getString(EXTRA_LOGIN))) {
            manager.beginTransaction().add(R.id.login_suggest_container, suggest, TAG_SUGGEST).commitAllowingStateLoss();
        }
    }

    /**
     * Shows a step; every step but the first can be left with back.
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // The first step shown has nothing beneath it, so back from it leaves the screen instead
        // of emptying the container.
        boolean first = manager.findFragmentByTag(TAG_STEP) == null;
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.container, fragment, TAG_STEP);
        if (!first) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets callbacks that arrive after the state is saved still change the
        // step instead of throwing, though such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Signs in with the login and password the form gives; the form hears of the error when the
     * checker or the server refuses them.
     */
    public void signIn(final String login, final String password) {
        // The form is captured before the request; errors go to it even if another step has
        // replaced it by then.
        final Fragment step = getSupportFragmentManager().findFragmentByTag(TAG_STEP);
        // The checker sees the selected service, so the same login can pass for one service and
        // fail for another.
        String error = mLoginChecker != null ? mLoginChecker.check(this, login, mSelectedService) : null;
        if (error != null) {
            showLoginError(step, error);
            return;
        }
        final AuthTokenCommand command = new AuthTokenCommand(this, login, password);
        // The callback runs on the main thread, where fragments may be touched.
        command.execute(RequestArbiter.fromContext(this)).observe(CommandExecutors.mainThread(),
                new CommandCallbacks.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // A reply that arrives while the screen is closing is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (status instanceof CommandStatus.OK) {
                            // The data of an OK status is taken as the token string.
                            onSignedIn(login, password, (String) status.getData());
                        } else if (status instanceof CommandStatus.ERROR_INVALID_LOGIN) {
                            showLoginError(step, getString(R.string.login_error_invalid_credentials));
                        } else {
                            // Every status other than OK and invalid login is shown as a network
                            // error.
                            showLoginError(step, getString(R.string.login_error_network));
                        }
                    }

                    // A cancelled command shows nothing and leaves the form as it was.
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        showLoginError(step, getString(R.string.login_error_network));
                    }
                });
    }

    private void showLoginError(Fragment step, String error) {
        // Any step other than the login form, null included, silently drops the error.
        if (step instanceof AccountLoginFragment) {
            ((AccountLoginFragment) step).showError(error);
        }
    }

    @SuppressWarnings("unchecked")
    protected void onSignedIn(String login, String password, String token) {
        // The delegate hears of the account before the count below is taken.
        mDelegate.onAccountAuthorized(this, login, password, token);
        // More than one account selects the first of the two enter-type values passed to
        // Statistic.
        boolean another = Authenticator.getAccountManagerWrapper(this).getAccounts().length > 1;
        Statistic.setEnterType(PreferenceManager.getDefaultSharedPreferences(this), another ? 3 : 2);
        mAuthenticatorResult = new Bundle();
        // Account name and type are what the account manager expects back; finish delivers them.
        mAuthenticatorResult.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        mAuthenticatorResult.putString(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ACCOUNT_TYPE);
        // Neither the account manager nor a calling screen asked, so the welcome activity opens,
        // and its result decides between another account and finishing.
        if (mAuthenticatorResponse == null && getCallingActivity() == null) {
            // Added from the app itself: its welcome screen offers to add another account.
            startActivityForResult(ru.pelraro.ui.WelcomeActivity.createIntent(this, login), REQUEST_WELCOME);
        } else if (mScreenSettings.isWelcomeShownAfterLogin()) {
            // The welcome step goes through the same message path the steps use.
            Bundle data = new Bundle();
            data.putString(EXTRA_LOGIN, login);
            onMessageHandle(new Message(Message.Type.AUTH_SUCCEEDED, data));
        } else {
            onAuthFinished();
        }
    }

    public void onMessageHandle(Message msg) {
        // Show-step messages fall to the receiver's no-op default here.
        msg.dispatch(new MessageReceiver() {
            @Override
            public void onAuthSucceeded(Message message) {
                Fragment welcome = createWelcomeFragment();
                welcome.setArguments(message.getData());
                // Emptying the back stack immediately keeps back from the welcome step from
                // returning to the sign-in steps that were pushed on it.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(welcome);
            }

            @Override
            public void onAuthFailed(Message message) {
                // The error text is read under "error" and may be null if the message lacks it.
                showLoginError(getSupportFragmentManager().findFragmentByTag(TAG_STEP), message.getData().getString("error"));
            }
        });
    }

    /**
     * The account is added: the account manager or the calling screen (when one asked) gets it,
     * else the launcher opens the mailbox; the screen closes.
     */
    public void onAuthFinished() {
        setResult(RESULT_OK);
        // Added from the app itself, so the splash screen is started to enter the mailbox.
        if (mAuthenticatorResponse == null && getCallingActivity() == null) {
            startActivity(ru.pelraro.mailapp.SplashScreenActivity.createIntent(this));
        }
        // The account-manager answer is sent from finish, not here.
        finish();
    }

    @Override
    public void finish() {
        if (mAuthenticatorResponse != null) {
            // Leaving without a result, by back for instance, reports a cancel instead.
            if (mAuthenticatorResult != null) {
                mAuthenticatorResponse.onResult(mAuthenticatorResult);
            } else {
                mAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish call answers nothing more.
            mAuthenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * Applies the configuration's sign-in suggestions to the suggestions shown.
     */
    protected void updateFromConfiguration() {
        // Nothing happens when no suggestion fragment is attached.
        Fragment suggest = getSupportFragmentManager().findFragmentByTag(TAG_SUGGEST);
        if (suggest instanceof LoginSuggestFragment) {
            ((LoginSuggestFragment) suggest).applySettings(getLoginSuggestSettings());
        }
    }

    public void onSuggestChosen(String login) {
        Bundle arguments = new Bundle();
        // The tapped login prefills the form.
        arguments.putString(EXTRA_LOGIN, login);
        showLogin(arguments);
    }

    protected abstract LoginScreenSettings createLoginScreenSettings();

    protected abstract AuthDelegate createDelegate();

    /**
     * The email may be null when no login hint exists.
     */
    protected abstract AccountLoginFragment createLoginFragment(String email, Bundle extras);

    public abstract LoginSuggestFragment.LoginSuggestSettings getLoginSuggestSettings();

    /**
     * Returning null turns off the suggestions entirely.
     */
    @Nullable
    protected abstract LoginSuggestFragment createLoginSuggestFragment();

    public abstract void loadDefaultAvatar(ImageView imageView, int defaultResource);

    public abstract void loadAvatar(ImageView iconView, String email, int defaultResource);

    protected abstract Fragment createWelcomeFragment();

    protected abstract Fragment createServiceChooserFragment();

    protected abstract Fragment createAccountTypeFragment();

    protected abstract Fragment createWebViewFragment();
}
