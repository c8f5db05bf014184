/*
 * Callback for a link resolution: a finished intent goes to the opener, while cancellation and
 * errors end here with nothing done.
 */
package ru.pelraro.mailapp.links;

import android.content.Intent;

import ru.pelraro.mailapp.links.handlers.LinkOpenListener;
import ru.pelraro.mailbox.cmd.CommandCallbacks;

/**
 * Hands a resolved link to its opener; a missing opener drops it.
 */
public class ResolveObserver implements CommandCallbacks.CommandCallback<Intent> {

    private final LinkOpenListener mListener;

    public ResolveObserver(LinkOpenListener listener) {
        mListener = listener;
    }

    @Override
    public void onDone(Intent intent) {
        // A null intent is dropped as well.
        if (mListener != null && intent != null) {
            mListener.openIntent(intent);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception e) {
    }
}
