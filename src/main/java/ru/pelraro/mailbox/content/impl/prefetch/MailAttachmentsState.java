/*
 * Prefetch step that fetches the attachments of a single message and then hands control back to
 * the state it was pushed over. The message id is fixed at construction and passed to the command.
 * Whenever the user becomes active, changes folder or pulls to refresh, the attachment step is
 * dropped and prefetching starts over from the folder list.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import ru.pelraro.mailbox.cmd.prefetch.AttachmentsPrefetchCommand;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Prefetches the attachments of one message whose body was prefetched.
 */
public class MailAttachmentsState extends PrefetcherState {

    /**
     * The id of the message whose attachments are fetched, supplied by the prefetcher when that
     * message's body loads.
     */
    private final String mMessageId;

    public MailAttachmentsState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext, String messageId) {
        super(stateContainer, dataManager, mailboxContext);
        mMessageId = messageId;
    }

    @Override
    PrefetchCommand createCommand() {
        return new AttachmentsPrefetchCommand(getDataManager().getApplicationContext(), getMailboxContext(), mMessageId);
    }

    @Override
    void onPrefetchComplete(MailboxContext mailboxContext) {
        // Lets the container resume the state below this one on its stack, or stop if there is
        // none.
        nextState(mailboxContext);
    }

    @Override
    void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode) {
        restartFromList(mailboxContext, mode);
    }

    @Override
    void onFolderChanged(MailboxContext mailboxContext, long oldFolderId, StateContainer.Mode mode) {
        restartFromList(mailboxContext, mode);
    }

    @Override
    void onPullToRefresh(MailboxContext mailboxContext, StateContainer.Mode mode) {
        restartFromList(mailboxContext, mode);
    }

    @Override
    boolean isReady(PrefetcherEnvironment prefetcherEnvironment) {
        // Checked again at run time because the network may change between the push and the run,
        // for example from Wi-Fi to mobile data under a Wi-Fi-only setting.
        return super.isReady(prefetcherEnvironment) && isPrefetchAttachAllowed();
    }
}
