/*
 * A loader that asks for a further page instead of returning items. loadInternal submits a load
 * request that starts at the stored offset and returns null, so the items reach callers through
 * the submitted request.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.LoadMailsParams;

/**
 * Loads the next mLimit items of a container after the ones already shown.
 */
abstract class GetMoreLoader<P, T> extends AsyncLoader<P, T, GetMoreLoader<P, T>> {

    /**
     * Number of items already shown, where the next request starts: offset 20 with a limit of 20
     * asks for items 20 to 39.
     */
    private final int mOffset;

    GetMoreLoader(Context context, CommonDataManager dataManager, P queryParam, int offset) {
        super(context, dataManager, queryParam);
        mOffset = offset;
    }

    @Override
    protected Void loadInternal() {
        submit(new LoadMailsParams<>(getMailboxContext(), mQueryParam, mOffset, mLimit));
        return null;
    }
}
