/*
 * Turns off account-manager use in Authenticator, then stores on the application the account
 * manager wrapper that Authenticator creates for it, in that order.
 */
package ru.pelraro;

import ru.pelraro.auth.Authenticator;

class AccountManagerSetUp implements MailApplication.SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        Authenticator.setUseAccountManager(false);
        application.setAccountManagerWrapper(Authenticator.createAccountManagerWrapper(application));
    }
}
