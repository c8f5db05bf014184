/*
 * No-op defaults let a receiver override only the callbacks for the message types it handles.
 */
package ru.pelraro.auth;

/**
 * Handles the kinds of login-step messages it is interested in; the others are ignored.
 */
public abstract class MessageReceiver {

    public void onShowStep(Message msg) {
    }

    public void onAuthSucceeded(Message msg) {
    }

    public void onAuthFailed(Message msg) {
    }
}
