/*
 * Writable counterpart of SendMailParameters, and the type that edit(MailboxContext) returns. It
 * adds setters for recipients, bodies, subject, inline flag, attachments editor, progress
 * listener, several ids, sender and account. getHtml, getMessageId and getLogin have no matching
 * setter, and setAccount has no matching getter in the base type.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.content.MailboxContext;

public abstract class SendMailEditableParameters extends SendMailParameters {

    public SendMailEditableParameters(MailboxContext context) {
        super(context);
    }

    public abstract void setTo(String recipients);

    public abstract void setCc(String cc);

    public abstract void setBcc(String bcc);

    public abstract void setMessageBodyHtml(String messageBodyHtml);

    public abstract void setMessageBodyPlain(String messageBodyPlain);

    public abstract void setSubject(String subject);

    public abstract void setHasInlineAttaches(boolean hasInlineAttaches);

    public abstract void setAttachmentsEditor(AttachmentsEditor attachmentsEditor);

    public abstract void setProgressListener(CommandCallback2<AttachmentCommandResult.AttachmentProgress> progressListener);

    public abstract void setBundleMessageId(String bundleMessageId);

    public abstract void setFrom(String from);

    public abstract void setSendingModeMessageId(String messageId);

    public abstract void setUniqueMessageId(String uniqueId);

    /**
     * Pairs with getFuncFiledValue in SendMailParameters under the same name.
     */
    public abstract void setFuncFiledValue(String value);

    public abstract void setAccount(String account);

}
