/*
 * Read-only set of values a send command needs: recipients, subject, HTML and plain bodies,
 * attachments and their progress listener, several message ids, sender and login, on top of the
 * MailboxParams base built from a MailboxContext. The send commands in this package read it, for
 * example getSendingModeMessageId to find the message to flag, and hasInlineAttaches and
 * getAttachmentsEditor to choose the attachment path.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.cmd.server.MailboxParams;
import ru.pelraro.mailbox.content.MailboxContext;

public abstract class SendMailParameters extends MailboxParams {

    public SendMailParameters(MailboxContext context) {
        super(context);
    }

    public abstract String getTo();

    public abstract String getCc();

    public abstract String getBcc();

    public abstract String getMessageBodyHtml();

    public abstract String getSubject();

    public abstract String getHtml();

    public abstract String getMessageBodyPlain();

    public abstract boolean hasInlineAttaches();

    public abstract AttachmentsEditor getAttachmentsEditor();

    public abstract CommandCallback2<AttachmentCommandResult.AttachmentProgress> getProgressListener();

    public abstract String getBundleMessageId();

    public abstract String getFrom();

    public abstract String getSendingModeMessageId();

    public abstract String getMessageId();

    public abstract String getUniqueMessageId();

    public abstract String getFuncFiledValue();

    /**
     * Returns an editable form bound to the given mailbox context; changes go through
     * SendMailEditableParameters, since this type has no setters.
     */
    public abstract SendMailEditableParameters edit(MailboxContext context);

    public abstract String getLogin();
}
