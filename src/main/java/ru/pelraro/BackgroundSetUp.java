/*
 * Base set-up step that runs the subclass's runInBackground on an AsyncTask worker instead of the
 * calling thread, so setUp returns without waiting for that work.
 */
package ru.pelraro;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class BackgroundSetUp implements MailApplication.SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        new BackgroundTask(application).execute();
    }

    public abstract void runInBackground(MailApplication app);

    private class BackgroundTask extends AsyncTask {

        /**
         * Held weakly so a queued task does not keep the application reachable; if the application
         * has been collected, the work is skipped.
         */
        private final WeakReference<MailApplication> applicationRef;

        private BackgroundTask(MailApplication application) {
            applicationRef = new WeakReference<>(application);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MailApplication application = applicationRef.get();
            if (application != null) {
                runInBackground(application);
            }
            return null;
        }
    }
}
