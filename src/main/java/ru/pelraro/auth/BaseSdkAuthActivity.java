/*
 * Runs an OAuth sign-in for another app that started this activity for a result. onCreate shows a
 * centred spinner and, when there is a calling activity, runs SuitableAccountsCommand off the main
 * thread. That command checks the caller's package signature and then keeps the stored accounts
 * that pass the domain, authorization and transport checks. AccountsCallback hands the outcome
 * back on the main thread to the listener methods here. Those methods either start a login
 * request, log in with the single account, or show a chooser the subclass supplies. The callbacks
 * that end the flow all go through finishWithResult, so the caller gets a result code and optional
 * data before the activity closes.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.auth.sdk.ParamsDecorator;
import ru.pelraro.auth.sdk.login.OAuthLoginRequest;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.resources.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SdkAuthActivity", logLevel = Level.D)
public abstract class BaseSdkAuthActivity extends AppCompatActivity
        implements SuitableAccountsListener, AccountChooserListener, OAuthLoginRequest.ResultListener {

    private final static Log LOG = Log.getLog(BaseSdkAuthActivity.class);

    /**
     * Root content view built in onCreate; it is hidden as soon as the account list arrives,
     * before a login or chooser is started.
     */
    private View progressLayout;
    /**
     * Kept so onDestroy can detach it; after detach, a command result that arrives late is dropped
     * instead of calling into a destroyed activity.
     */
    private AccountsCallback accountsCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature and full-screen flag are set before super.onCreate and
        // setContentView, because the platform rejects requestWindowFeature once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        ParamsDecorator.decorate(this);
        progressLayout = createProgressLayout();
        setContentView(progressLayout);
        // getCallingActivity is non-null only when this activity was started with
        // startActivityForResult; without it there is no package to check, so the flow ends as an
        // untrusted caller.
        ComponentName callingComponent = getCallingActivity();
        // Created on both branches, so onDestroy can always call detach on it.
        accountsCallback = new AccountsCallback(this);
        if (callingComponent != null) {
            String callingPackage = callingComponent.getPackageName();
            // The command works off the main thread, and its result is delivered on the main
            // thread, where the listener methods touch views and fragments.
            new SuitableAccountsCommand(getApplicationContext(), callingPackage)
                    .execute(ExecutorSelectors.defaultSelector())
                    .observe(Schedulers.mainThread(), accountsCallback);
        } else {
            onUntrustedCaller();
        }
    }

    /**
     * Builds a full-screen FrameLayout with a ProgressBar centred by gravity, so no layout
     * resource is needed.
     */
    private View createProgressLayout() {
        FrameLayout frameLayout = new FrameLayout(this, null, 0);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(this);
        frameLayout.addView(progressBar, progressLayoutParams);
        return frameLayout;
    }

    @Override
    protected void onDestroy() {
        // Detaching first means a command that finishes after this point reaches no listener
        // method.
        accountsCallback.detach();
        super.onDestroy();
    }

    @Override
    public void onUntrustedCaller() {
        // Uses the same code as onAccountsLoadFailed, so the caller cannot tell a rejected
        // signature from a failed account lookup.
        finishWithResult(Activity.RESULT_FIRST_USER, null);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAccountsLoadFailed() {
        finishWithResult(Activity.RESULT_FIRST_USER, null);
    }

    @Override
    public void onSuitableAccountsLoaded(List<Account> suitableAccounts) {
        LOG.i("get suitable accounts for login  " + suitableAccounts);
        hideProgress();
        if (suitableAccounts.size() == 1) {
            onAccountChosen(suitableAccounts.get(0));
        } else if (suitableAccounts.size() > 1) {
            showAccountChooser(suitableAccounts);
        } else {
            OAuthLoginRequest loginRequest = createLoginRequest();
            loginRequest.start();
        }
    }

    /**
     * Picks the request form by intent action: the plain action needs only this activity, while
     * the V1 action also needs OAuthParams from the extras. A null or unknown action, or V1
     * without params, throws IllegalArgumentException, which nothing here catches, so it
     * propagates out of the listener method that called this.
     */
    private OAuthLoginRequest createLoginRequest() {
        String action = getIntent().getAction();
        OAuthLoginRequest request;
        if (action != null) {
            switch (action) {
                case "ru.pelraro.auth.sdk.OAUTH_LOGIN":
                    request = new OAuthLoginRequest(this);
                    break;
                case "ru.pelraro.auth.sdk.OAUTH_LOGIN_V1":
                    OAuthParams params = OAuthParams.getFromBundle(getIntent().getExtras());
                    if (params == null) {
                        throw new IllegalArgumentException("No OAuth args in request");
                    }
                    request = new OAuthLoginRequest(this, params);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong action");
            }

        } else {
            throw new IllegalArgumentException("Wrong action");
        }
        return request;
    }

    private void showAccountChooser(List<Account> suitableAccounts) {
        final String dialogTag = "dialog_tag";
        DialogFragment accountChooser = createAccountChooser(suitableAccounts);
        // The account list can arrive after the activity state has been saved;
        // commitAllowingStateLoss avoids the exception a plain commit throws then, but the dialog
        // is not restored with the state.
        getSupportFragmentManager().beginTransaction().add(accountChooser, dialogTag)
                .commitAllowingStateLoss();
    }

    /**
     * The activity implements AccountChooserListener, so onAccountChosen and
     * onAccountChooserCancelled continue or end the flow after the dialog.
     */
    @NonNull
    protected abstract DialogFragment createAccountChooser(List<Account> accounts);

    @Override
    public void onAccountChosen(@NonNull Account account) {
        // The request is built before any account lookup. When peekToken returns a non-empty
        // value, it is set as a cookie for the cookie domain of the account type, together with a
        // WebView config; otherwise the request starts without them.
        OAuthLoginRequest loginRequest = createLoginRequest();
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(this);
        String cookie = accountManager.peekToken(account, "ru.pelraro");
        if (!TextUtils.isEmpty(cookie)) {
            LOG.i("starting OAuth WebView with cookie");
            WebViewConfig.Builder builder = new WebViewConfig.Builder(this.getApplicationContext(), null);
            Authenticator.ValidAccountTypes validAccountType = Authenticator.ValidAccountTypes.getEnumByValue(account.type);
            String cookieDomain = validAccountType.getCookieDomain();
            loginRequest.setCookie(cookieDomain, CookieHelper.buildCookie(cookie, cookieDomain));
            loginRequest.setWebViewConfig(builder.build());
        }
        loginRequest.start();
    }

    @Override
    public void onAccountChooserCancelled() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from an activity started here is passed on to the caller unchanged, whatever
        // the requestCode.
        finishWithResult(resultCode, data);
    }

    @Override
    public void onLoginResult(int resultCode, @Nullable Intent data) {
        finishWithResult(resultCode, data);
    }

    /**
     * setResult has to come before finish for the calling activity to receive the code and data.
     */
    private void finishWithResult(int resultCode, Intent data) {
        LOG.d("activity result " + resultCode);
        setResult(resultCode, data);
        finish();
    }

    /**
     * A static nested class that holds its listener in a field it can clear, rather than through
     * an implicit reference to the activity, so detach cuts the link completely.
     */
    private static class AccountsCallback implements CommandCallbacks.CommandCallback {

        private SuitableAccountsListener target;

        AccountsCallback(SuitableAccountsListener handler) {
            target = handler;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDone(Object data) {
            // The cast is unchecked; dispatchResult tests the concrete status type before reading
            // any data.
            dispatchResult((CommandStatus<List<Account>>) data);
        }

        @SuppressWarnings("unchecked")
        public void dispatchResult(CommandStatus<?> status) {
            // OK delivers the account list and UntrustedCallerStatus reports a rejected caller;
            // any other status makes no callback.
            if (isAttached()) {
                if (status instanceof CommandStatus.OK) {
                    target.onSuitableAccountsLoaded((List<Account>) status.getData());
                } else if (status instanceof ru.pelraro.auth.BaseSdkAuthActivity.UntrustedCallerStatus) {
                    target.onUntrustedCaller();
                }
            }
        }

        @Override
        public void onCancelled() {
            if (isAttached()) {
                target.onAccountsLoadFailed();
            }
        }

        @Override
        public void onError(Exception e) {
            // An error and a cancellation both map to onAccountsLoadFailed.
            if (isAttached()) {
                target.onAccountsLoadFailed();
            }
        }

        public void detach() {
            target = null;
        }

        private boolean isAttached() {
            return target != null;
        }

    }

    /**
     * Marker subclass of ERROR that lets dispatchResult tell a rejected caller apart from other
     * statuses.
     */
    private static class UntrustedCallerStatus extends CommandStatus.ERROR {
        UntrustedCallerStatus() {
        }
    }

    private static class SuitableAccountsCommand extends Command {

        /**
         * Account domains accepted by hasTrustedDomain, compared by exact set membership with the
         * value Authenticator.getDomain returns.
         */
        private static final Set<String> TRUSTED_DOMAINS = new HashSet<String>() {{
            addAll(Arrays.asList("pelraro.ru", "corp.pelraro.ru", "bk.ru", "list.ru",
                    "inbox.ru", "mail.ua"));
        }};

        private final Context context;

        SuitableAccountsCommand(Context context, String packageName) {
            // The caller's package is handed to the base class as the command's params and read
            // back with getParams in collectSuitableAccounts.
            super(packageName);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
            // Runs the command on the single-command executor registered under the key NETWORK.
            return commandContext.getSingleCommandExecutor("NETWORK");
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            return collectSuitableAccounts(context);
        }

        @Nullable
        protected CommandStatus<?> collectSuitableAccounts(CommandContext commandContext) {
            CommandStatus<?> status;
            String packageName = (String) getParams();
            if (isTrustedPackage(packageName)) {
                LOG.i("package validation OK for " + packageName);
                List<Account> accounts = new ArrayList<>();
                AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
                Account[] mailboxAccounts = accountManager.getAccountsByType("com.my.mail");
                for (Account account : mailboxAccounts) {
                    if (isSuitableAccount(account, accountManager)) {
                        accounts.add(account);
                    }
                }
                status = new CommandStatus.OK<List<Account>>(accounts);
            } else {
                status = new UntrustedCallerStatus();
            }
            return status;
        }

        private boolean isSuitableAccount(Account account, AccountManagerWrapper accountManager) {
            // The checks short-circuit left to right, so an account outside the trusted domains
            // never has its authorization or transport user data read.
            return hasTrustedDomain(account, accountManager)
                    && isAuthorized(account, accountManager)
                    && isNotImapAccount(account, accountManager);
        }


        private boolean hasTrustedDomain(Account account, AccountManagerWrapper accountManager) {
            // Both the type user data and the domain must match. An account with no type user data
            // fails, because TextUtils.equals with one null argument returns false.
            return TextUtils.equals(accountManager.getUserData(account, "type"),
                    Authenticator.Type.DEFAULT.name())
                    && TRUSTED_DOMAINS.contains(Authenticator.getDomain(account.name));
        }

        private boolean isAuthorized(Account account, AccountManagerWrapper accountManager) {
            // A missing key counts as authorized: TextUtils.equals("value_unauthorized", null) is
            // false, and the negation makes it true.
            return !TextUtils.equals("value_unauthorized",
                    accountManager.getUserData(account, "key_unauthorized"));
        }

        private boolean isNotImapAccount(Account account, AccountManagerWrapper accountManager) {
            // As with authorization, an account with no transport_type user data counts as not
            // IMAP.
            return !TextUtils.equals("IMAP",
                    accountManager.getUserData(account, "transport_type"));
        }

        /**
         * Checks the caller's signature against the list in R.string.trusted_signatures. Only
         * InvalidCertificate and UnknownPackage turn into false; any other exception propagates.
         */
        private boolean isTrustedPackage(String packageName) {
            boolean trusted;
            CertificateChecker.ResourceSignatures checker =
                    new CertificateChecker.ResourceSignatures(R.string.trusted_signatures, context);
            try {
                new CertificateChecker(checker).checkPackage(packageName);
                trusted = true;
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage ignored) {
                trusted = false;
            }
            return trusted;
        }

    }

}
