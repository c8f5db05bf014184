/*
 * Resolves auth-access denials by starting a system account flow. With no profile it launches
 * add-account; with a profile it notifies logout observers and asks for updated credentials. A
 * callback field per flow marks a request in flight, which stops duplicate requests. When the flow
 * finishes, the field is cleared first. Success then retries the queued access, while an auth
 * failure or network error cancels it, which also finishes the host activity. The Host interface
 * supplies the activity, account manager, resume and finishing state, and logout observers.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.sync.AuthFutureHandler;
import ru.pelraro.ui.BaseMailActivity;

public class AuthAccessProcessor extends AccessProcessor<AuthAccessProcessor.Host> {

    private static final long serialVersionUID = -3440242053900288598L;
    /**
     * Each field is non-null only while its request is outstanding, and it is reset in the
     * matching onCallback. Being transient, neither survives serialization.
     */
    private transient AccountManagerCallback<Bundle> mAddAccountCallback;
    private transient AccountManagerCallback<Bundle> mUpdateCredentialsCallback;

    public void onAuthAccessDenied(AccessCallBack callback, MailboxProfile profile) {
        addAccessCallback(callback);
        Host host = getHost();
        if (host == null) {
            // No activity to prompt from: the callback stays queued until an activity handles a
            // later denial or cancels it.
            return;
        }
        // A null profile means there is no account to refresh, so the user is sent to add one.
        if (profile == null) {
            addAccount();
        } else {
            // The credentials prompt is skipped while the activity is finishing or while the base
            // processor reports pending actions. The callback stays queued either way.
            if (!host.isFinishing() && !hasPendingActions()) {
                updateCredentials(profile);
            }
        }
    }

    private void addAccount() {
        // A non-null field means an add-account request is already running, so repeated denials do
        // not open a second one. The main-looper Handler delivers the result on the UI thread.
        if (mAddAccountCallback == null) {
            mAddAccountCallback = new BundleAccountManagerCallback();
            getHost().getAccountManager().addAccount("com.my.mail", "ru.pelraro", null, null, getHost().getActivity(), mAddAccountCallback, new Handler(Looper.getMainLooper()));
        }
    }

    private void updateCredentials(MailboxProfile profile) {
        // Observers hear about the logout before the account is invalidated and new credentials
        // are requested. The Bundle passes the profile type under the "mailru_accountType" key.
        if (mUpdateCredentialsCallback == null) {
            notifyObservers(profile.getLogin());
            mUpdateCredentialsCallback = new UpdateCredentialsCallback();
            Account account = new Account(profile.getLogin(), "com.my.mail");
            AccountManagerWrapper accountManagerWrapper = getHost().getAccountManager();
            accountManagerWrapper.invalidateAccount(account);
            Bundle bundle = new Bundle();
            bundle.putString("mailru_accountType", profile.getType().toString());
            accountManagerWrapper.updateCredentials(account, "ru.pelraro", bundle, getHost().getActivity(), mUpdateCredentialsCallback, null);
        }
    }

    private void notifyObservers(String login) {
        BaseMailActivity activity = getHost().getActivity();
        for (LogoutObserver observer : getHost().getLogoutObservers()) {
            observer.onLogout(login, activity);
        }
    }

    /**
     * Adds finishing the host activity to the base cancellation. Without a host, only the base
     * behavior runs.
     */
    @Override
    protected boolean cancelAccess() {
        boolean result = super.cancelAccess();
        if (getHost() != null) {
            getHost().getActivity().finish();
        }
        return result;
    }

    /**
     * Problem resolution also requires a host activity that is resumed and not finishing.
     */
    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve()
                && getHost().isActivityResumed()
                && !getHost().isFinishing();
    }

    public interface LogoutObserver {
        void onLogout(String login, Context context);
    }

    public interface Host {
        BaseMailActivity getActivity();

        AccountManagerWrapper getAccountManager();

        boolean isActivityResumed();

        Collection<LogoutObserver> getLogoutObservers();

        boolean isFinishing();
    }

    /**
     * Every outcome first clears the subclass's in-flight field, then retries or cancels. Clearing
     * first lets a later denial start a new request.
     */
    private abstract class AuthCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            new AuthFutureHandler(future) {
                @Override
                public void onSuccess(String authToken) {
                    AuthCallback.this.onCallback();
                    AuthAccessProcessor.this.retryAccess();
                }

                @Override
                public void onAuthFail() {
                    AuthCallback.this.onCallback();
                    AuthAccessProcessor.this.cancelAccess();
                }

                @Override
                public void onNetworkException() {
                    AuthCallback.this.onCallback();
                    AuthAccessProcessor.this.cancelAccess();
                }
            };
        }

        abstract void onCallback();
    }

    private class UpdateCredentialsCallback extends AuthCallback {

        @Override
        void onCallback() {
            mUpdateCredentialsCallback = null;
        }
    }

    private class BundleAccountManagerCallback extends AuthCallback {
        @Override
        void onCallback() {
            mAddAccountCallback = null;
        }
    }
}
