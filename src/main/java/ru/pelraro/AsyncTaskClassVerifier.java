/*
 * Loads the platform AsyncTask class and a bundled AsyncTask class by name at set-up, which also
 * runs their static initialisers; a missing class is ignored.
 */
package ru.pelraro;

class AsyncTaskClassVerifier implements MailApplication.SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        try {
            // preload the AsyncTask classes
            Class.forName("android.os.AsyncTask");
            Class.forName("ru.pelraro.util.bitmapfun.upgrade.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
    }
}
