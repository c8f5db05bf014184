/*
 * Shares all saved attachments at once through the system chooser after the save command succeeds.
 * onSuccessComplete takes the command result as a CommandStatus.OK whose data maps each attachment
 * to its saved file, then hands that map to shareAttachments. shareAttachments turns each file
 * into a content URI via MailFileProvider and sends the whole list in one multi-item intent.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.share.MailFileProvider;

public class ShareAllAttachesEvent<T extends BaseMailFragment> extends AbstractSaveAttachesEvent<T> {

    private static final long serialVersionUID = -3220271636547347643L;

    public ShareAllAttachesEvent(T fragment, Collection<AttachInformation> attaches, String titleForDialogSelector, String accountName) {
        super(fragment, attaches, titleForDialogSelector, accountName);
    }

    @Override
    public void onSuccessComplete(@NonNull T target, Command command, String paramsHash) {
        // The unchecked cast relies on the command returning a map from each attachment to the
        // file it was saved to.
        Map<AttachInformation, File> attachInformationFileMap = (Map<AttachInformation, File>) ((CommandStatus.OK) command.getResult()).getData();
        shareAttachments(attachInformationFileMap, target);
    }

    private void shareAttachments(Map<AttachInformation, File> attachInformationFileMap, T target) {

        Intent shareAllIntent = new Intent();
        shareAllIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type is used because the files in one share can be of different kinds.
        shareAllIntent.setType("*/*");
        ArrayList<Uri> filesUri = new ArrayList<Uri>();
        // Only the files (the map values) are used, in the map's iteration order; an empty map
        // yields a chooser with an empty stream list.
        for (Map.Entry<AttachInformation, File> attachInformationFileEntry : attachInformationFileMap.entrySet()) {
            File value = attachInformationFileEntry.getValue();
            filesUri.add(MailFileProvider.getUri(getAppContext(), value));
        }
        shareAllIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUri);
        // Without the read grant the receiving app could not open the provider URIs.
        shareAllIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.startActivity(Intent.createChooser(shareAllIntent, ""));
    }

}
