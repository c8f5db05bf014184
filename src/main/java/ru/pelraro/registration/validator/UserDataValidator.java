/*
 * Validators return a Result rather than a message, so a caller can check isOk first and fetch the
 * localized message only when needed, using a Context. OkResult is the one passing kind;
 * ResStrResult is a failure that carries a string resource id.
 */
package ru.pelraro.registration.validator;

import android.content.Context;

/**
 * Checks one piece of data the user entered and tells what is wrong with it.
 */
public abstract class UserDataValidator<T> {

    public abstract Result getValidationResult(T data);

    public abstract static class Result {

        public abstract boolean isOk();

        /**
         * The message to show the user; null for a valid value.
         */
        public abstract String getErrorMessage(Context context);
    }

    public static class OkResult extends Result {

        @Override
        public boolean isOk() {
            return true;
        }

        @Override
        public String getErrorMessage(Context context) {
            return null;
        }
    }

    public static class ResStrResult extends Result {

        /**
         * String resource id, resolved to text only when getErrorMessage is called.
         */
        private final int mResId;

        public ResStrResult(int resId) {
            mResId = resId;
        }

        @Override
        public boolean isOk() {
            return false;
        }

        @Override
        public String getErrorMessage(Context context) {
            return context.getString(mResId);
        }
    }
}
