/*
 * Refreshes the top of a container by submitting a load of offset 0 and mLimit items; loadInternal
 * always returns null.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.LoadMailsParams;

/**
 * Brings the first mLimit items of a container up to date with the server.
 */
abstract class RefreshLoader<P, T> extends AsyncLoader<P, T, RefreshLoader<P, T>> {

    RefreshLoader(Context context, CommonDataManager dataManager, P queryParam) {
        super(context, dataManager, queryParam);
    }

    @Override
    protected Void loadInternal() {
        // Offset 0 means the refreshed page always starts at the top of the container.
        submit(new LoadMailsParams<>(getMailboxContext(), mQueryParam, 0, mLimit));
        return null;
    }
}
