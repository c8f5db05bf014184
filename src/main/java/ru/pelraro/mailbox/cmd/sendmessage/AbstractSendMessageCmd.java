/*
 * Base for send groups that holds the context and mailbox context shared by subclasses. It also
 * defines AttachmentsCmd, a single step whose result is the list of attachment names that
 * getAttachmentNames returns.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A group that sends a message of one mailbox.
 */
public abstract class AbstractSendMessageCmd extends SendMessageCommand {

    /**
     * Protected so subclasses can build their own steps with the same context.
     */
    protected final Context mContext;
    private final MailboxContext mMailboxContext;

    public AbstractSendMessageCmd(Context context, MailboxContext mailboxContext) {
        mContext = context;
        mMailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    /**
     * Names the attachments a message goes out with; its result lists them.
     */
    public abstract static class AttachmentsCmd extends Command<MailboxContext, List<String>> {

        /**
         * Exposed to subclasses through getContext for use inside getAttachmentNames.
         */
        private final Context mContext;

        public AttachmentsCmd(Context context, MailboxContext mailboxContext) {
            super(mailboxContext);
            mContext = context;
        }

        protected abstract List<String> getAttachmentNames();

        protected Context getContext() {
            return mContext;
        }

        @Override
        protected List<String> onExecute(CommandContext context) {
            // The whole result comes from the subclass. The mailbox context parameter is not read
            // here.
            return getAttachmentNames();
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Runs on the executor named "COMPUTATION", unlike the cache commands that use
            // "CACHE_IO".
            return context.getSingleCommandExecutor("COMPUTATION");
        }
    }
}
