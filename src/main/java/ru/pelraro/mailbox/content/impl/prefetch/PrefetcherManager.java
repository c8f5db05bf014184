/*
 * Keeps one prefetcher per account, keyed by account name and created on first request, and
 * forwards battery and network events to all of them.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Holds one prefetcher per account and hands battery and network changes to all of them. Used on
 * the main thread.
 */
public class PrefetcherManager {

    private final Context mContext;
    /**
     * Keyed by Account.name, so two Account objects with the same name share one prefetcher.
     */
    private final Map<String, Prefetcher> mPrefetchers = new HashMap<>();

    public PrefetcherManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public Prefetcher getPrefetcherForAccount(Account account) {
        Prefetcher prefetcher = mPrefetchers.get(account.name);
        if (prefetcher == null) {
            // Every prefetcher gets the same data manager. The account is not passed in, because
            // states take it from their mailbox context.
            prefetcher = new Prefetcher(mContext, CommonDataManager.from(mContext));
            mPrefetchers.put(account.name, prefetcher);
        }
        return prefetcher;
    }

    public void removePrefetcherForAccount(Account account) {
        // Removing a prefetcher does not call onCancel. Any command it is running is left as it
        // is.
        mPrefetchers.remove(account.name);
    }

    public void dispatchStateChangeEvent(ChangeStateEvent event) {
        // Iterates over a copy, so an event that adds or removes prefetchers does not break the
        // loop.
        for (Prefetcher prefetcher : new ArrayList<>(mPrefetchers.values())) {
            event.perform(prefetcher);
        }
    }

    /**
     * A change every prefetcher hears of.
     */
    public interface ChangeStateEvent {
        void perform(Prefetcher prefetcher);
    }
}
