/*
 * Progress detachable whose target is the MailApplication: each update, on the UI thread, finds
 * the SendProgressHolder through Locator from the application and hands it the status.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.UiThread;

import ru.pelraro.MailApplication;
import ru.pelraro.SendProgressHolder;
import ru.pelraro.utils.Locator;

public class SendMessageProgressDetachable extends ProgressDetachable<MailApplication, SendMessageProgressDetachableStatus> {

    private static final long serialVersionUID = -573326164724691467L;

    public SendMessageProgressDetachable(MailApplication holder) {
        super(holder);
    }

    @UiThread
    @Override
    protected void onProgressUpdate(SendMessageProgressDetachableStatus values) {
        Locator.from(getProgressTarget()).locate(SendProgressHolder.class).reportProgress(values);
    }
}
