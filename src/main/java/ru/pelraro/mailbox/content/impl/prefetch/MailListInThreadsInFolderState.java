/*
 * Variant of the folder list step that reads the folder's cached threads instead of its headers.
 * It contributes the last message id of each of up to MESSAGES_LIMIT threads. Command creation and
 * event handling are inherited unchanged.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Follows the thread list prefetch: prefetches the bodies of the newest messages of the folder's
 * threads.
 */
public class MailListInThreadsInFolderState extends MailListInFolderState {

    public MailListInThreadsInFolderState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(stateContainer, dataManager, mailboxContext);
    }

    /**
     * The newest message of each of the newest cached threads of the folder, when the state's
     * account is the active one.
     */
    @Override
    List<String> getListedMessageIds() {
        List<String> ids = new ArrayList<>();
        MailboxProfile profile = getMailboxContext().getProfile();
        if (profile != null && profile.getLogin().equals(getDataManager().getActiveLogin())) {
            for (MailThreadRepresentation thread : getDataManager().getCache()
                    .getFolderThreads(getMailboxContext().getFolderId(), MESSAGES_LIMIT)) {
                // Threads without a last message id are skipped, so fewer ids than threads can
                // come back. If none remain, no command is made.
                if (thread.getLastMessageId() != null) {
                    ids.add(thread.getLastMessageId());
                }
            }
        }
        return ids;
    }
}
