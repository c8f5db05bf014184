/*
 * A two-stage prefetch group. The first step reads the stored HTML content of one mail for the
 * profile's login. When that step finishes, the group appends one transport attachment-load
 * command per attachment the content lists.
 */
package ru.pelraro.mailbox.cmd.prefetch;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Downloads the attachments of one stored mail, one after another.
 */
public class AttachmentsPrefetchCommand extends PrefetchCommand {

    private final String mMessageId;
    private final SelectMailContent mSelect;

    public AttachmentsPrefetchCommand(Context context, MailboxContext mailboxContext, String messageId) {
        super(context, mailboxContext);
        mMessageId = messageId;
        // The select is queued in the constructor, so it is the group's first step. mSelect is
        // kept so its result can be recognised by identity later.
        mSelect = new SelectMailContent(context, new SelectMailContent.Params(messageId,
                mailboxContext.getProfile().getLogin(), SelectMailContent.ContentType.HTML));
        addCommand(mSelect);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only the select's own result is inspected. Results from the attachment loads pass
        // straight through.
        if (command == mSelect && result instanceof AsyncDbHandler.CommonResponse) {
            MailMessageContent content = (MailMessageContent) ((AsyncDbHandler.CommonResponse<?, ?>) result).getItem();
            // With no stored content or no attachment list, the group ends after the select.
            if (content != null && content.getAttaches() != null) {
                for (Attach attach : content.getAttaches()) {
                    // Each attachment gets its own command built by the mailbox's transport, keyed
                    // by the message id and the attachment's part id. The last argument is always
                    // null.
                    addCommand(getMailboxContext().getTransport().createLoadAttachCmd(getContext(), getMailboxContext(),
                            mMessageId, attach.getPartId(), attach, null));
                }
            }
        }
        return result;
    }
}
