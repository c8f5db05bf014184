/*
 * Base for reporters that show short user messages. A reporter hands out a builder. The caller
 * sets text, a period and optionally a fragment, then calls show. DefaultBuilder resolves the text
 * and moves to the main thread. It then tries the fragment's snackbar, next the resumed activity's
 * snackbar, and falls back to a toast.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.utils.lifecycle.LifecycleHandler;

/**
 * Shows short messages to the user: as a snackbar of the given fragment or of the resumed activity
 * when they can show one ({@link MailItemsCallback}), else as a toast.
 *
 * @param <T> the builder type the reporter hands out
 */
public abstract class BaseAppReporter<T extends BaseAppReporter.Builder<T>> {

    private final Context mContext;

    public BaseAppReporter(@NonNull Context context) {
        // Keeping the application context avoids holding an activity. When getApplicationContext()
        // returns null, the given context is kept instead.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected LifecycleHandler getLifecycleHandler() {
        // Requires the stored context to be the MailApplication. Any other context makes this cast
        // throw ClassCastException.
        return ((MailApplication) mContext).getLifecycleHandler();
    }

    public abstract Builder<T> createBuilder();

    /**
     * How long a message stays on screen.
     */
    public enum Period {
        /**
         * Each period pairs a snackbar length with a toast length, so one choice drives both
         * display paths.
         */
        SHORT(Snackbar.LENGTH_SHORT, Toast.LENGTH_SHORT),
        LONG(Snackbar.LENGTH_LONG, Toast.LENGTH_LONG);

        private final int mSnackbarValue;
        private final int mToastValue;

        Period(int snackbarValue, int toastValue) {
            mSnackbarValue = snackbarValue;
            mToastValue = toastValue;
        }

        public int getSnackbarValue() {
            return mSnackbarValue;
        }
    }

    public interface Builder<T extends Builder<T>> {
        T self();

        T message(@StringRes int textRes);

        T message(String text);

        /**
         * An error message; it stays longer on screen.
         */
        T error();

        T info();

        /**
         * Shows the message in this fragment's snackbar if it can show one.
         */
        T fragment(Fragment fragment);

        T withoutSound();

        void show();

        void show2();
    }

    public static class DefaultBuilder<T extends Builder<T>> implements Builder<T> {
        private final Context mContext;
        private final LifecycleHandler mLifecycleHandler;
        private String mText;
        private int mTextRes;
        private Period mPeriod = Period.SHORT;
        private Fragment mFragment;

        public DefaultBuilder(Context context, LifecycleHandler lifecycleHandler) {
            mContext = context;
            mLifecycleHandler = lifecycleHandler;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T self() {
            // Unchecked cast that holds only when the subclass passes its own type as T. Otherwise
            // a caller's chained call fails with ClassCastException.
            return (T) this;
        }

        @Override
        public T message(@StringRes int textRes) {
            // Setting a resource clears any string, and message(String) clears the resource. The
            // last call wins: message(R.string.x) followed by message("hi") shows "hi".
            mTextRes = textRes;
            mText = null;
            return self();
        }

        @Override
        public T message(String text) {
            mText = text;
            mTextRes = 0;
            return self();
        }

        @Override
        public T error() {
            // error() and info() overwrite the same field, so the later call decides the period.
            mPeriod = Period.LONG;
            return self();
        }

        @Override
        public T info() {
            mPeriod = Period.SHORT;
            return self();
        }

        @Override
        public T fragment(Fragment fragment) {
            mFragment = fragment;
            return self();
        }

        @Override
        public T withoutSound() {
            // Has no effect in this builder; only the chain continues.
            return self();
        }

        @Override
        public void show() {
            show2();
        }

        /**
         * Shows the message on the main thread.
         */
        @Override
        public void show2() {
            // An explicit string wins. Otherwise a non-zero resource is resolved. With neither
            // set, show2 returns and nothing is displayed.
            final String text = mText != null ? mText : mTextRes != 0 ? mContext.getString(mTextRes) : null;
            if (text == null) {
                return;
            }
            // Snackbars and toasts must be created on the main thread. A call from another thread
            // posts the display there, with the text already resolved on the calling thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                display(text);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        display(text);
                    }
                });
            }
        }

        private void display(String text) {
            // The fragment path needs a fragment that implements MailItemsCallback, is currently
            // added and reports that it showed the snackbar. If any check fails, control falls
            // through to the activity.
            if (mFragment instanceof MailItemsCallback && mFragment.isAdded()
                    && ((MailItemsCallback) mFragment).showSnackbar(text, mPeriod)) {
                return;
            }
            // A null lifecycle handler, or no resumed activity, skips the activity snackbar and
            // leads to the toast.
            Activity activity = mLifecycleHandler != null ? mLifecycleHandler.getResumedActivity() : null;
            if (activity instanceof MailItemsCallback && ((MailItemsCallback) activity).showSnackbar(text, mPeriod)) {
                return;
            }
            // The toast is shown with the builder's context and the toast length of the chosen
            // period, so a message always appears even without a snackbar host.
            Toast.makeText(mContext, text, mPeriod.mToastValue).show();
        }
    }
}
