/*
 * Supplies undo texts for bulk mail actions, choosing the plural form of each localized message by
 * the number of mails affected. The count is set once at construction, and every getter reads its
 * quantity string resource with that count. The move-to-folder message also fills in the folder
 * name.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

public class MailsUndoStringProvider implements UndoStringProvider {

    private static final long serialVersionUID = -5142187904839408545L;

    /**
     * Number of mails affected; the current locale's plural rules choose the wording for it, so 1
     * and 5 can give different text.
     */
    private int count;

    MailsUndoStringProvider(int count) {
        this.count = count;
    }

    @Override
    public String getFlagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageFlag, count);
    }

    @Override
    public String getUnflagMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnflag, count);
    }

    @Override
    public String getReadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRead, count);
    }

    @Override
    public String getUnreadMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnread, count);
    }

    @Override
    public String getSpamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageSpam, count);
    }

    @Override
    public String getUnspamMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageUnspam, count);
    }

    @Override
    public String getMoveToFolderMessage(Context context, String folderName) {
        // The plural string is used as a format pattern and the folder name fills its placeholder;
        // String.format uses the default locale here.
        return String.format(context.getResources().getQuantityString(R.plurals.undoMessageMovedToFolder, count), folderName);
    }

    @Override
    public String getMoveToTrashMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageMovedToTrash, count);
    }

    @Override
    public String getArchiveMessage(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageArchived, count);
    }

    @Override
    public String getDeletedMessages(Context context) {
        return context.getResources().getQuantityString(R.plurals.undoMessageRemoved, count);
    }
}
