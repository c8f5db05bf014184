/*
 * Callback for a blocked form submission from a message page.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Told that a message's page tried to submit a form, which the app does not allow.
 */
public interface SubmitHandlerListener {

    void onSubmitPrevented();
}
