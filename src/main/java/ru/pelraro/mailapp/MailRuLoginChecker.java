/*
 * Validates a login on the login screen: a valid e-mail address gives null, and anything else
 * gives an error text picked by service.
 */
package ru.pelraro.mailapp;

import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginScreenFragment;

/**
 * Lets only e-mail addresses sign in; any other login gets the chosen service's invalid-login
 * text.
 */
class MailRuLoginChecker implements LoginActivity.LoginChecker {

    @Override
    public String check(Context context, String login, String service) {
        if (LoginScreenFragment.isValidEmail(login)) {
            return null;
        }
        // With no service chosen, the resources are picked from the login itself, otherwise from
        // the service name and this app's account type; e.g. login "abc" with a null service uses
        // fromAccount("abc").
        EmailServiceResources.MailServiceResources resources = service == null
                ? EmailServiceResources.MailServiceResources.fromAccount(login)
                : EmailServiceResources.MailServiceResources.fromString(service, Authenticator.ACCOUNT_TYPE);
        return context.getString(resources.getInvalidLoginTextId());
    }
}
