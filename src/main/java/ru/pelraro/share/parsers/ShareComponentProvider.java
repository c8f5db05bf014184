/*
 * Creates share parsers bound to the login of the current mailbox profile, or to null when there
 * is no profile. The default parser keeps the recipients from the share; the mail-to-self parser
 * replaces them with that login.
 */
package ru.pelraro.share.parsers;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.ShareParser;

/**
 * The share parsers of the sharing screens, for the current account.
 */
public class ShareComponentProvider {

    private ShareComponentProvider() {
    }

    public static ShareParser createDefaultParser(Context context) {
        return new ShareParser(getLogin(context), null);
    }

    /**
     * Everything shared goes to the account itself.
     */
    public static ShareParser createMailToSelfParser(Context context) {
        String login = getLogin(context);
        return new ShareParser(login, login);
    }

    private static String getLogin(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        // With no profile, the mail-to-self parser gets a null fixed recipient and so keeps the
        // shared recipients.
        return profile == null ? null : profile.getLogin();
    }
}
