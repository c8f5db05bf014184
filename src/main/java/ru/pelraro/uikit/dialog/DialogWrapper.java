/*
 * Wraps a support AlertDialog built through a small fluent builder that forwards only a title and
 * a list adapter. The private constructor means a wrapper is obtained only from Builder.create().
 * The fragment then returns getDialog() to the platform.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

/**
 * Holds a built dialog, so a DialogFragment can hand it back from onCreateDialog.
 */
public class DialogWrapper {

    private final Dialog dialog;

    private DialogWrapper(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(@StringRes int title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            builder.setAdapter(adapter, listener);
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current title and adapter, so calling
         * it twice yields two separate dialogs.
         */
        public DialogWrapper create() {
            return new DialogWrapper(builder.create());
        }
    }
}
