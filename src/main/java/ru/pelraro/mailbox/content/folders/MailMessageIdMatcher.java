/*
 * Picks out, for the message list adapter, the message whose id equals the id given.
 */
package ru.pelraro.mailbox.content.folders;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Matches the message of the given server id.
 */
public class MailMessageIdMatcher implements BaseMailMessagesAdapter.ItemMatcher<MailMessage> {

    private final String mMailMessageId;

    public MailMessageIdMatcher(String mailMessageId) {
        mMailMessageId = mailMessageId;
    }

    @Override
    public boolean matches(MailMessage item) {
        // A matcher built with a null id never matches anything, not even an item whose id is
        // null.
        return mMailMessageId != null && mMailMessageId.equals(item.getId());
    }
}
