/*
 * Caches folders per account, giving the base class each folder's account name, own Long id and
 * generated Integer id, and raises change and invalidation notices on folder content URIs.
 */
package ru.pelraro.mailbox.content.cache;

import android.net.Uri;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.mailbox.content.impl.SimpleCacheImpl;
import ru.pelraro.mailbox.content.impl.UriMapper;

public class FoldersCache extends BufferedPerAccountCache<MailBoxFolder, Integer, Long> {

    public FoldersCache(MailboxContext mailContext, ResourceObservable cacheObservable) {
        super(mailContext, cacheObservable);
    }

    /**
     * After the base clear, signals invalidation on the folder URI built without a login.
     */
    @Override
    public void clear() {
        super.clear();
        notifyResourceInvalidated(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri getUri() {
                return UriMapper.getFolderContentUri();
            }
        });
    }

    /**
     * Skipped when there is no profile, because the URI needs the profile's login.
     */
    @Override
    protected void notifyChanged() {
        if (getContext().getProfile() == null) {
            return;
        }
        notifyResourceChanged(new SimpleCacheImpl.UriBuilder() {

            @Override
            public Uri getUri() {
                return UriMapper.getFolderContentUri(getContext().getProfile().getLogin());
            }
        });
    }

    /**
     * Account key under which the base class files the folder.
     */
    @Override
    protected String getAccount(@NonNull MailBoxFolder item) {
        return item.getAccountName();
    }

    @Override
    protected Long getOwnId(@NonNull MailBoxFolder item) {
        return item.getId();
    }

    @Override
    protected Integer getGeneratedId(@NonNull MailBoxFolder item) {
        return item.getGeneratedId();
    }

    /**
     * Asks hasItem for the fixed own id 500009 under the given login.
     */
    public boolean hasAllMailFolder(String login) {
        return hasItem(login, 500009L);
    }
}
