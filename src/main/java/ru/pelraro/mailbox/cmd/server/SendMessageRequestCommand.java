/*
 * Builds the whole group in its constructor: one upload command for each local attachment that has
 * a path, and, when there are none, the send command straight away. Each successful upload records
 * its file id and reports progress, and when the last one finishes the send command is added. The
 * send carries the uploaded file ids together with the part ids of attachments already on the
 * server. The first failure becomes the result, and after that, uploads are no longer counted.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

/**
 * Uploads the message's local files one by one, telling the callback how much is uploaded, then
 * sends the message with them. The result is the send's status, or the first failed upload's.
 */
public class SendMessageRequestCommand extends SendMessageCommand {

    private final Context mContext;
    private final MailboxContext mMailboxContext;
    private final SendMessageParams mMessage;
    private final CommandCallback2<AttachmentCommandResult.AttachmentProgress> mCallback;
    private final ServerApi.Version mVersion;
    private final List<String> mFileIds = new ArrayList<>();
    private final List<String> mPartIds = new ArrayList<>();
    private final long mTotalSize;
    /**
     * Counts the uploads still to finish. The send is added when this reaches zero, so it must
     * equal the number of upload commands added.
     */
    private int mPendingUploads;
    private long mUploaded;

    public SendMessageRequestCommand(Context context, MailboxContext mailboxContext, SendMessageParams message,
                                     CommandCallback2<AttachmentCommandResult.AttachmentProgress> callback,
                                     ServerApi.Version version) {
        mContext = context;
        mMailboxContext = mailboxContext;
        mMessage = message;
        mCallback = callback;
        mVersion = version;
        long totalSize = 0;
        Collection<AttachPersistInfo> infos = message.getAttachInfos();
        // A null attachment list is treated as empty, so a message without attachments goes
        // straight to the send.
        for (AttachPersistInfo info : infos != null ? infos : Collections.<AttachPersistInfo>emptyList()) {
            // The file path is preferred, and the URI is used when the path is empty.
            String path = TextUtils.isEmpty(info.getFilePath()) ? info.getUri() : info.getFilePath();
            // Only local attachments with a path are uploaded. Others are forwarded by part id,
            // and an attachment with neither is dropped.
            if (info.isLocal() && !TextUtils.isEmpty(path)) {
                totalSize += info.getSize();
                mPendingUploads++;
                addCommand(new UploadAttachCommand(context, new UploadAttachCommand.Params(mailboxContext, info.getFullName(), path, info.getSize())));
            } else if (!TextUtils.isEmpty(info.getPartId())) {
                mPartIds.add(info.getPartId());
            }
        }
        mTotalSize = totalSize;
        if (mPendingUploads == 0) {
            addSend();
        }
    }

    private void addSend() {
        addCommand(new SendMessageServerCommand(mContext,
                new SendMessageServerCommand.Params(mMailboxContext, mMessage, mFileIds, mPartIds), mVersion));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command instanceof UploadAttachCommand) {
            // A null getResult means no upload has failed yet. Once one has, later successes are
            // not recorded, the count never reaches zero, and the send is not added.
            if (result instanceof CommandStatus.OK && getResult() == null) {
                mFileIds.add((String) ((CommandStatus.OK<?>) result).getData());
                // Progress uses declared sizes: with uploads of 300 and 700 bytes, the callback
                // gets 300 of 1000, then 1000 of 1000.
                mUploaded += ((UploadAttachCommand) command).getParams().getSize();
                if (mCallback != null) {
                    mCallback.updateProgress(new AttachmentCommandResult.AttachmentProgress(mUploaded, mTotalSize));
                }
                if (--mPendingUploads == 0) {
                    addSend();
                }
            } else if (getResult() == null) {
                // A null result becomes a plain ERROR, so a failed upload always leaves a status
                // as the group's result.
                setResult(result != null ? result : new CommandStatus.ERROR<>());
            }
        } else if (command instanceof SendMessageServerCommand) {
            // The send's status is the group's final result, with null turned into ERROR as for
            // uploads.
            setResult(result != null ? result : new CommandStatus.ERROR<>());
        }
        return result;
    }
}
