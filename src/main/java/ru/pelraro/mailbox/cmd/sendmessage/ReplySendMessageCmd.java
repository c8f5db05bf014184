/*
 * Sends a reply through BaseSendMessageCmd and supplies a SetReplyFlag command that marks the
 * original message, found by the sending-mode message id and the current profile login, as
 * replied. Replies switch to the attachment path only when there are inline attachments. Their
 * attachment callback reports attachment names taken from the attachments editor.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

public class ReplySendMessageCmd extends BaseSendMessageCmd {

    public ReplySendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters) {
        super(context, mailboxContext, parameters);
    }

    @Override
    DatabaseCommand2<FolderRequestParams<String>, MailMessage, String> createSetFlagCmd(SendMailParameters parameters) {
        FolderRequestParams<String> params = createSenderParams(parameters);
        return new SetReplyFlag(mContext, params);
    }

    @NonNull
    private FolderRequestParams<String> createSenderParams(SendMailParameters parameters) {
        return new FolderRequestParams<>(parameters.getSendingModeMessageId(), getMailboxContext().getProfile().getLogin());
    }

    /**
     * Overrides the attachment callback so that AttachmentsCmd takes its names from the editor
     * held in mSendMailParameters.
     */
    @Override
    protected Command createAttachCallback() {
        return new AbstractSendMessageCmd.AttachmentsCmd(mContext, getMailboxContext()) {

            @Override
            protected List<String> getAttachmentNames() {
                return mSendMailParameters.getAttachmentsEditor().getAttachmentNames();
            }
        };
    }

    @Override
    protected void sendMessage() {
        // Unlike forwarding, regular attachments alone do not switch to sendWithAttaches; only
        // inline attachments do.
        if (mSendMailParameters.hasInlineAttaches()) {
            sendWithAttaches();
        } else {
            super.sendMessage();
        }
    }

    /**
     * Passes is_replied as the flag column and is_reply as the action column to
     * UpdateMailMessageLocal.
     */
    public static class SetReplyFlag extends UpdateMailMessageLocal {

        public SetReplyFlag(Context context, FolderRequestParams<String> params) {
            super(context, params);
        }

        @Override
        String getFlagColumn() {
            return "is_replied";
        }

        @Override
        String getActionColumn() {
            return "is_reply";
        }
    }
}
