/*
 * Decorator over a MailboxItemSource. Every method passes straight to the wrapped source, and only
 * onItemSelectionChanged adds behaviour: it fans the source's edit-mode answer out to the
 * registered observers. The observer list belongs to this object and is replaced whole by
 * setObservers.
 */
package ru.pelraro.mailbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Passes every call on to the source and, when a selection changes, tells all lists sharing the
 * source whether edit mode is now on.
 */
public class ChangeNotifier implements MailboxItemSource {

    private final MailboxItemSource mSource;
    /**
     * Holds its own copy of the observers, so later changes to the caller's list do not reach it.
     */
    private final List<AdapterObserver> mObservers = new ArrayList<>();

    public ChangeNotifier(MailboxItemSource source) {
        mSource = source;
    }

    /**
     * Replaces rather than appends. An empty list stops notifications, and a null list throws from
     * addAll after the old observers have already been cleared.
     */
    public void setObservers(List<AdapterObserver> observers) {
        mObservers.clear();
        mObservers.addAll(observers);
    }

    @Override
    public boolean onItemSelectionChanged(QuickActionsAdapter.SelectableItem item, boolean selected) {
        // The source decides the mode. Observers are told even when the mode did not change, so
        // each must tolerate repeated calls with the same value.
        boolean editMode = mSource.onItemSelectionChanged(item, selected);
        for (AdapterObserver observer : mObservers) {
            observer.onEditModeChanged(editMode);
        }
        return editMode;
    }

    @Override
    public void onItemClick(MailItem<?> item) {
        // The remaining methods forward without notifying any observer.
        mSource.onItemClick(item);
    }

    @Override
    public View.OnClickListener createMarkListener(MarkOperation op, Comparable<?> itemId) {
        return mSource.createMarkListener(op, itemId);
    }

    @Override
    public View.OnClickListener createMarkAllListener(MarkOperation op, Comparable<?> itemId) {
        return mSource.createMarkAllListener(op, itemId);
    }

    @Override
    public View.OnClickListener createSpamListener(Comparable<?> itemId) {
        return mSource.createSpamListener(itemId);
    }

    @Override
    public View.OnClickListener createDeleteListener(Comparable<?> itemId) {
        return mSource.createDeleteListener(itemId);
    }

    @Override
    public View.OnClickListener createArchiveListener(Comparable<?> itemId) {
        return mSource.createArchiveListener(itemId);
    }

    @Override
    public View.OnClickListener createMoveListener(Comparable<?> itemId) {
        return mSource.createMoveListener(itemId);
    }

    @Override
    public View.OnClickListener createFlagListener(Comparable<?> itemId) {
        return mSource.createFlagListener(itemId);
    }
}
