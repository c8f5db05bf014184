package ru.pelraro.mailbox.content.impl.prefetch;

import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.cmd.prefetch.ThreadListPrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A prefetch state that loads the thread list of the current folder and then moves on to
 * prefetching mail lists inside those threads. Became-active, folder change and pull-to-refresh
 * all restart the work according to the container's Mode: THREAD mode gets a fresh
 * ThreadListInFolderState for the new context, and MAIL mode gets a MailListInFolderState.
 */
public class ThreadListInFolderState extends PrefetcherState {

    public ThreadListInFolderState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(stateContainer, dataManager, mailboxContext);
    }

    @Override
    PrefetchCommand createCommand() {
        return new ThreadListPrefetchCommand(getDataManager().getApplicationContext(), getMailboxContext());
    }

    @Override
    void onPrefetchComplete(MailboxContext mailboxContext) {
        // The thread list has to be loaded before the mails inside those threads can be
        // prefetched.
        nextState(new MailListInThreadsInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode) {
        switchToNextState(mailboxContext, mode);
    }

    @Override
    void onFolderChanged(MailboxContext mailboxContext, long oldFolderId, StateContainer.Mode mode) {
        switchToNextState(mailboxContext, mode);
    }

    @Override
    void onPullToRefresh(MailboxContext mailboxContext, StateContainer.Mode mode) {
        switchToNextState(mailboxContext, mode);
    }

    /**
     * Mode has only THREAD and MAIL, so a null mode is the only case that matches neither branch,
     * and then the current state stays in place.
     */
    private void switchToNextState(MailboxContext mailboxContext, StateContainer.Mode mode) {
        if(mode == StateContainer.Mode.THREAD) {
            nextState(new ThreadListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
        } else if(mode == StateContainer.Mode.MAIL) {
            nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
        }
    }
}
