/*
 * Sends a forwarded message through BaseSendMessageCmd with two forward-specific choices. It
 * supplies a SetForwardFlag command that marks the original message, found by the sending-mode
 * message id and the current profile login, as forwarded. It also routes any message with regular
 * or inline attachments to sendWithAttaches instead of the inherited path.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

public class ForwardSendMessageCmd extends BaseSendMessageCmd {

    public ForwardSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters) {
        super(context, mailboxContext, parameters);
    }

    @Override
    DatabaseCommand2<FolderRequestParams<String>, MailMessage, String> createSetFlagCmd(SendMailParameters parameters) {
        FolderRequestParams<String> params = createSenderParams(parameters);
        return new SetForwardFlag(mContext, params);
    }

    @NonNull
    private FolderRequestParams<String> createSenderParams(SendMailParameters parameters) {
        return new FolderRequestParams<>(parameters.getSendingModeMessageId(), getMailboxContext().getProfile().getLogin());
    }

    @Override
    protected void sendMessage() {
        // Regular attachments force the attachment path here as well as inline ones, so a forward
        // that carries attachments never takes the plain route.
        if (mSendMailParameters.getAttachmentsEditor().hasAttachments() || mSendMailParameters.hasInlineAttaches()) {
            LOG.d("Message is going to be sent with FORWARD with attaches");
            sendWithAttaches();
        } else {
            super.sendMessage();
        }
    }

    /**
     * Supplies the column names UpdateMailMessageLocal uses: is_forwarded as the flag column and
     * is_forward as the action column.
     */
    public static class SetForwardFlag extends UpdateMailMessageLocal {

        public SetForwardFlag(Context context, FolderRequestParams<String> params) {
            super(context, params);
        }

        @Override
        String getFlagColumn() {
            return "is_forwarded";
        }

        @Override
        String getActionColumn() {
            return "is_forward";
        }
    }
}
