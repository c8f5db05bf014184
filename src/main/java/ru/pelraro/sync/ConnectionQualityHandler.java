/*
 * The quality travels in the bundle as its enum name. putConnectionQuality writes that name, and
 * dispatch turns it back into a ConnectionQuality and hands it to the prefetcher with the mailbox
 * context.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * The connection quality changed to the one put with putConnectionQuality.
 */
public class ConnectionQualityHandler extends SyncEvent {

    public ConnectionQualityHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    private static final String EXTRA_CONNECTION_QUALITY = "extra_key_connection_quality";

    @Override
    void dispatch(MailboxContext mailboxContext) {
        String quality = getExtras().getString(EXTRA_CONNECTION_QUALITY);
        // A missing value becomes UNKNOWN; a name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        getPrefetcher().onConnectionQualityChanged(mailboxContext,
                quality != null ? ConnectionQuality.valueOf(quality) : ConnectionQuality.UNKNOWN);
    }

    public static void putConnectionQuality(Bundle bundle, ConnectionQuality quality) {
        bundle.putString(EXTRA_CONNECTION_QUALITY, quality.name());
    }
}
