/*
 * Namespace for the app's alert dialog builder, which adds nothing to the support
 * AlertDialog.Builder.
 */
package ru.pelraro.uikit.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialog; the builder keeps the support dialog's calls.
 */
public class MailAlertDialog {

    /**
     * No instances; only the nested Builder is used.
     */
    private MailAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
