/*
 * Carries a type and a bundle from a login step to the login screen; dispatch turns the type into
 * exactly one MessageReceiver call. Both fields are final and the data is never null.
 */
package ru.pelraro.auth;

import android.os.Bundle;

/**
 * A message from a login step to the login screen: show another step, the sign-in succeeded, or
 * it failed with an error text.
 */
public class Message {

    public enum Type {
        SHOW_STEP,
        AUTH_SUCCEEDED,
        AUTH_FAILED
    }

    private final Type mType;
    private final Bundle mData;

    public Message(Type type, Bundle data) {
        mType = type;
        // Null data is replaced with an empty bundle, so getData can always be read from.
        mData = data == null ? new Bundle() : data;
    }

    public Type getType() {
        return mType;
    }

    public Bundle getData() {
        return mData;
    }

    public void dispatch(MessageReceiver receiver) {
        switch (mType) {
            case SHOW_STEP:
                receiver.onShowStep(this);
                break;
            case AUTH_SUCCEEDED:
                receiver.onAuthSucceeded(this);
                break;
            case AUTH_FAILED:
                receiver.onAuthFailed(this);
                break;
            // Unreachable while the enum holds only these three types.
            default:
                break;
        }
    }
}
