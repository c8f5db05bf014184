/*
 * Prefetch step that takes up to MESSAGES_LIMIT cached headers of the context's folder and fetches
 * their bodies in a single command. No command is made when the account is not the active one or
 * the cache holds nothing. On completion the container resumes the state below this one on its
 * stack. User activity replaces this state with a fresh list state chosen by the current mode.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.prefetch.MessageBodiesPrefetchCommand;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Prefetches the bodies of the newest messages of the folder's mail list.
 */
public class MailListInFolderState extends PrefetcherState {

    /**
     * Caps how many ids one body command carries. The thread subclass uses the same cap for its
     * count of threads.
     */
    static final int MESSAGES_LIMIT = 20;

    public MailListInFolderState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(stateContainer, dataManager, mailboxContext);
    }

    @Override
    PrefetchCommand createCommand() {
        List<String> ids = getListedMessageIds();
        // Returning null makes the prefetcher call onPrefetchComplete at once, so an empty folder
        // moves on without a request.
        return ids.isEmpty() ? null
                : new MessageBodiesPrefetchCommand(getDataManager().getApplicationContext(), getMailboxContext(), ids);
    }

    /**
     * The ids of the newest cached messages of the folder, when the state's account is the active
     * one (the caches hold the active account's mail).
     */
    List<String> getListedMessageIds() {
        List<String> ids = new ArrayList<>();
        MailboxProfile profile = getMailboxContext().getProfile();
        // If there is no profile or the login differs from the active one, the list stays empty
        // and no command is made.
        if (profile != null && profile.getLogin().equals(getDataManager().getActiveLogin())) {
            for (MailMessage message : getDataManager().getCache().getMailHeadersCache()
                    .getAll(getMailboxContext().getFolderId(), MESSAGES_LIMIT)) {
                ids.add(message.getId());
            }
        }
        return ids;
    }

    @Override
    void onPrefetchComplete(MailboxContext mailboxContext) {
        // Resumes the state below on the stack, or stops the prefetcher when the stack is empty.
        nextState(mailboxContext);
    }

    @Override
    void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode) {
        // The current mode decides whether the restart uses the thread list or the mail list, so
        // switching thread mode takes effect here.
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
}
