/*
 * Shows a notice when a folder id cannot be resolved: it looks up the folder's name through the
 * host's context and, if a name is found, puts it into a localized message.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.util.MessageNotifier;

public class FolderResolveProcessor extends AccessProcessor<FolderResolveProcessor.Host> {

    private static final long serialVersionUID = -2711567871651829727L;

    public interface Host {
        Context getContext();
    }

    public void onCannotResolveFolder(long folderId) {
        Host host = getHost();
        if (host == null) {
            return;
        }
        Context context = host.getContext();
        String folderName = MailBoxFolder.getName(context, folderId);
        // With no name there is nothing to show, so the notice is skipped.
        if (folderName == null) {
            return;
        }
        String message = context.getResources().getString(R.string.cannot_find_folder, folderName);
        MessageNotifier.from(context).createBuilder().message(message).show();
    }
}
