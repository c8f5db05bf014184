/*
 * Fans every undo callback out to a fixed set of listeners, one after another in list order,
 * handing the same Context to each when the undo runs.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each undo event on to several listeners, in their list order.
 */
public class UndoPreparedCompositeListener implements UndoPreparedListener {
    private static final long serialVersionUID = -3532201431768230311L;

    /**
     * Copied at construction, so later changes to the caller's list do not reach it; a listener
     * that throws ends the loop for those after it.
     */
    private final List<UndoPreparedListener> mListeners;

    public UndoPreparedCompositeListener(List<UndoPreparedListener> listeners) {
        mListeners = new ArrayList<>(listeners);
    }

    @Override
    public void onUndoPrepared() {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoPrepared();
        }
    }

    @Override
    public void onUndoCancelled() {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoCancelled();
        }
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoRun(context);
        }
    }
}
