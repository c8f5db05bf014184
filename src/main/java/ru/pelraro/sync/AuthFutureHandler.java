/*
 * Does all its work in the constructor. future.getResult() blocks until the request ends, then
 * exactly one of the callbacks runs. Because this happens inside the super constructor, a
 * subclass's own field initializers have not run yet when its callback is called.
 */
package ru.pelraro.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

/**
 * Reads the result of an account manager request (add account, update credentials) as soon as it
 * is made and reports it: success with the auth token (null when none came), an authentication
 * failure or cancel, or a network failure.
 */
public abstract class AuthFutureHandler {

    public AuthFutureHandler(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            // A null bundle, or one without a token, gives onSuccess(null).
            onSuccess(result != null ? result.getString(AccountManager.KEY_AUTHTOKEN) : null);
        } catch (OperationCanceledException | AuthenticatorException e) {
            onAuthFail();
        } catch (IOException e) {
            onNetworkException();
        }
    }

    public abstract void onSuccess(String authToken);

    public abstract void onAuthFail();

    public abstract void onNetworkException();
}
