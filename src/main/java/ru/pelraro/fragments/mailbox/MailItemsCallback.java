/*
 * Host contract the mail screens call to show a snackbar for a given period and to report a
 * cancelled folder login.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.util.BaseAppReporter;

/**
 * Host of the mail screens: shows their messages and hears about cancelled folder logins.
 */
public interface MailItemsCallback {

    /**
     * @return whether the message was taken (it may still be dropped while progress is shown)
     */
    boolean showSnackbar(String message, BaseAppReporter.Period period);

    void onFolderLoginCancelled(MailBoxFolder folder);
}
