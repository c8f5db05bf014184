/*
 * Immutable carrier of one send report's outcome: the constructor fixes four values and the
 * getters read them back, with nothing computed or checked.
 */
package ru.pelraro.mailapp.service.sendmessage;

/**
 * What a send report says of the message: a draft being saved or a mail being sent, and why it
 * failed.
 */
public class SendMessageNotificationContext {

    private final boolean mDraft;
    private final boolean mAuthError;
    private final boolean mInvalidRecipient;
    /**
     * May be null; the constructor stores whatever it is given.
     */
    private final String mErrorMessage;

    /**
     * The three flags are independent; nothing stops one report from being both a draft and an
     * auth error.
     */
    public SendMessageNotificationContext(boolean draft, boolean authError, boolean invalidRecipient, String errorMessage) {
        mDraft = draft;
        mAuthError = authError;
        mInvalidRecipient = invalidRecipient;
        mErrorMessage = errorMessage;
    }

    public boolean isDraft() {
        return mDraft;
    }

    public boolean isAuthError() {
        return mAuthError;
    }

    public boolean isInvalidRecipient() {
        return mInvalidRecipient;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
