/*
 * A prefetch state for a new-mail push. It fetches the body of the single message the push
 * announces. Once that body is done, it moves to attachment prefetch for the same message when
 * allowed; otherwise it lets the container choose the next state from the mailbox context.
 * Became-active, folder change and pull-to-refresh all drop the push work in favour of a
 * MailListInFolderState.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import java.util.Collections;

import ru.pelraro.mailbox.cmd.prefetch.MessageBodiesPrefetchCommand;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

public class PushMailBodyState extends PrefetcherState {

    /**
     * The push's message id drives both the body command and the follow-up attachments state.
     */
    private final NewMailPush mNewMailPush;

    public PushMailBodyState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext, NewMailPush newMailPush) {
        super(stateContainer, dataManager, mailboxContext);
        mNewMailPush = newMailPush;
    }

    @Override
    PrefetchCommand createCommand() {
        // The body command always gets a one-element id list.
        return new MessageBodiesPrefetchCommand(getDataManager().getApplicationContext(), getMailboxContext(),
                Collections.singletonList(mNewMailPush.getMessageId()));
    }

    @Override
    void onPrefetchComplete(MailboxContext mailboxContext) {
        // Attachments are fetched only after the body, and only when isPrefetchAttachAllowed
        // permits it.
        if (isPrefetchAttachAllowed()) {
            nextState(new MailAttachmentsState(getStateContainer(), getDataManager(), mailboxContext, mNewMailPush.getMessageId()));
        } else {
            nextState(mailboxContext);
        }
    }

    @Override
    void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onFolderChanged(MailboxContext mailboxContext, long oldFolderId, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onPullToRefresh(MailboxContext mailboxContext, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }
}
