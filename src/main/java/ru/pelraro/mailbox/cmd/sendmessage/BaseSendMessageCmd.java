/*
 * Base send group, flowing in three steps. onExecute adds the steps through sendMessage, by
 * default only the transport's send command, or an attachment-naming step followed by the send
 * when a subclass calls sendWithAttaches. onExecuteCommand watches for the send's result, makes it
 * the group's result, and on OK adds the subclass's flag-update command.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.RemovedAttachedFileIndex;
import ru.pelraro.mailbox.content.SendMessageParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends a message through the mailbox's transport, naming its attachments first when it has any,
 * and once the server took it, flags the message it answers locally. The result is the send's
 * status.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSendMessageCmd")
public abstract class BaseSendMessageCmd extends AbstractSendMessageCmd {

    protected static final Log LOG = Log.getLog(BaseSendMessageCmd.class);

    protected final SendMailParameters mSendMailParameters;
    /**
     * Kept so the send step's result can be recognised by identity among all the steps.
     */
    private Command<?, ?> mSend;

    public BaseSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters) {
        super(context, mailboxContext);
        mSendMailParameters = parameters;
    }

    /**
     * The local update of the message this one answers.
     */
    abstract DatabaseCommand2<FolderRequestParams<String>, MailMessage, String> createSetFlagCmd(SendMailParameters parameters);

    @Override
    protected Object onExecute(CommandContext context) {
        // Steps must be added before super.onExecute, which runs the group, or the group would
        // have nothing to execute.
        sendMessage();
        return super.onExecute(context);
    }

    protected void sendMessage() {
        addSend();
    }

    protected void sendWithAttaches() {
        // The naming step is added before the send, so names are resolved before the message goes
        // out.
        addCommand(createAttachCallback());
        addSend();
    }

    protected Command createAttachCallback() {
        return new AttachmentsCmd(mContext, getMailboxContext()) {
            @Override
            protected List<String> getAttachmentNames() {
                // Read from the attachments editor when the step runs, not when the step is built.
                return mSendMailParameters.getAttachmentsEditor().getAttachmentNames();
            }
        };
    }

    private void addSend() {
        // The transport builds the send from a read-only view of the parameters and reports
        // progress to the given listener.
        mSend = getMailboxContext().getTransport().createSendCommand(mContext, getMailboxContext(),
                new ParametersMessage(mSendMailParameters), mSendMailParameters.getProgressListener());
        addCommand(mSend);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command == mSend) {
            // The group's result is always the send's own status. The later flag update does not
            // replace it here.
            setResult(result);
            if (result instanceof CommandStatus.OK) {
                // The local flag is updated only after the server accepted the message, so a
                // failed send leaves the answered mail unchanged.
                addCommand(createSetFlagCmd(mSendMailParameters));
            } else {
                // A failed send is only logged. No retry or flag change follows.
                LOG.w("Message was not sent: " + result);
            }
        }
        return result;
    }

    /**
     * The parameters as the transport reads a message to send.
     */
    private static class ParametersMessage implements SendMessageParams {
        private final SendMailParameters mParameters;

        ParametersMessage(SendMailParameters parameters) {
            mParameters = parameters;
        }

        @Override
        public SendMessageState getState() {
            // Always PENDING, since a message built here has never been sent.
            return SendMessageState.PENDING;
        }

        @Override
        public String getLogin() {
            return mParameters.getLogin();
        }

        @Override
        public String getFrom() {
            return mParameters.getFrom();
        }

        @Override
        public long getSendDate() {
            // Always 0. The same holds for getLinkedDate.
            return 0;
        }

        @Override
        public String getSubject() {
            return mParameters.getSubject();
        }

        @Override
        public String getTo() {
            return mParameters.getTo();
        }

        @Override
        public String getCc() {
            return mParameters.getCc();
        }

        @Override
        public String getBcc() {
            return mParameters.getBcc();
        }

        @Override
        public String getMessageBodyPlain() {
            return mParameters.getMessageBodyPlain();
        }

        @Override
        public String getMessageBodyHtml() {
            return mParameters.getMessageBodyHtml();
        }

        @Override
        public String getLinkedFromFull() {
            // All linked-message fields are null, so this view carries no quoted original message.
            // The transport gets only what SendMailParameters holds directly.
            return null;
        }

        @Override
        public String getLinkedFrom() {
            return null;
        }

        @Override
        public String getLinkedTo() {
            return null;
        }

        @Override
        public String getLinkedCc() {
            return null;
        }

        @Override
        public String getLinkedBcc() {
            return null;
        }

        @Override
        public String getLinkedSubject() {
            return null;
        }

        @Override
        public String getLinkedHtmlBody() {
            return null;
        }

        @Override
        public String getLinkedHtmlBodyPlain() {
            return null;
        }

        @Override
        public String getLinkedAttachMetadata() {
            return null;
        }

        @Override
        public boolean isHasInlineAttaches() {
            return mParameters.hasInlineAttaches();
        }

        @Override
        public long getLinkedDate() {
            return 0;
        }

        @Override
        public Collection<AttachPersistInfo> getAttachInfos() {
            // Always an empty list. Attachments reach the transport through
            // createAttachmentsEditor instead.
            return Collections.emptyList();
        }

        @Override
        public SendMessageParams copy() {
            // The copy wraps the same SendMailParameters instance, so both views show the same
            // values.
            return new ParametersMessage(mParameters);
        }

        @Override
        public SendMessageType getSendMessageType() {
            // Always null, as are the HTML body factory and the transaction category.
            return null;
        }

        @Override
        public String getHtmlBodyFactory() {
            return null;
        }

        @Override
        public String getGeneratedParamId() {
            // The parameters' unique message id serves as the generated parameter id.
            return mParameters.getUniqueMessageId();
        }

        @Override
        public MailItemTransactionCategory getTransactionCategory() {
            return null;
        }

        @Override
        public String getBundleMessageId() {
            return mParameters.getBundleMessageId();
        }

        @Override
        public String getSendingModeMessageId() {
            return mParameters.getSendingModeMessageId();
        }

        @Override
        public AttachmentsEditor createAttachmentsEditor() {
            // Returns the editor the parameters already hold, the same instance on every call, not
            // a new one.
            return mParameters.getAttachmentsEditor();
        }

        @Override
        public SendMessageReason getSendMessageReason() {
            // Always SEND.
            return SendMessageReason.SEND;
        }

        @Override
        public Collection<RemovedAttachedFileIndex> getRemovedAttachedFileIndexes() {
            return Collections.emptyList();
        }
    }
}
