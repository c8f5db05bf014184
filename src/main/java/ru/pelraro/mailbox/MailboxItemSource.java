/*
 * Contract between a mail list and its host. It adds item clicks and selection to the mark, spam,
 * delete, archive, move and flag listener factories inherited from MailActionListeners.
 */
package ru.pelraro.mailbox;

import ru.pelraro.fragments.mailbox.MailActionListeners;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.MailItem;

/**
 * What a mail list asks of the screen that hosts it: actions on its items, opening one, and
 * keeping the selection.
 */
public interface MailboxItemSource extends MailActionListeners {

    /**
     * Opens an item; ChangeNotifier forwards this call without touching edit mode.
     */
    void onItemClick(MailItem<?> item);

    /**
     * Records the item as selected or not; returns whether the list is in edit mode afterwards.
     */
    boolean onItemSelectionChanged(QuickActionsAdapter.SelectableItem item, boolean selected);
}
