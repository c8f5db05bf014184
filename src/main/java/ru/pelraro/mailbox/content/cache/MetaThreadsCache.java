/*
 * Buffered per-account cache of MetaThread objects, keyed by generated id, using the account and
 * the folder id. It notifies the content URI for the current profile's login.
 */
package ru.pelraro.mailbox.content.cache;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.ResourceObservable;

public class MetaThreadsCache extends BufferedPerAccountCache<MetaThread, Integer, Long> {

    public MetaThreadsCache(MailboxContext context, ResourceObservable observable) {
        super(context, observable);
    }

    @Override
    protected String getAccount(@NonNull MetaThread value) {
        return value.getAccount();
    }

    @Override
    protected Long getOwnId(@NonNull MetaThread value) {
        return value.getFolderId();
    }

    @Override
    protected Integer getGeneratedId(@NonNull MetaThread value) {
        return value.getGeneratedId();
    }

    /**
     * An update that reports zero messages removes the entry rather than storing it.
     */
    @Override
    protected void updateInternal(MetaThread value) {
        if (value.getMessagesCount() == 0) {
            removeInternal(getGeneratedId(value));
        } else {
            super.updateInternal(value);
        }
    }

    @Override
    protected void notifyChanged() {
        if (getContext().getProfile() != null) {
            String login = getContext().getProfile().getLogin();
            notifyResourceChanged(MetaThread.getContentUri(login));
        }
    }
}
