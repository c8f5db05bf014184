package ru.pelraro.mailbox.content.impl.prefetch;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Follows the thread list prefetch: prefetches the bodies of the newest messages of the folder's
 * threads.
 */
public class MailListInThreadsInFolderState extends MailListInFolderState {

    public MailListInThreadsInFolderState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(stateContainer, dataManager, mailboxContext);
    }
}
