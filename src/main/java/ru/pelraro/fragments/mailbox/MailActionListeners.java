/*
 * Factory of click listeners for mail actions: marking one or all, spam, delete, archive, move and
 * flag. Each takes the item id it acts on, and the two mark variants also take a MarkOperation.
 */
package ru.pelraro.fragments.mailbox;

import android.view.View;

import ru.pelraro.mailbox.cmd.MarkOperation;

public interface MailActionListeners {

    View.OnClickListener createMarkListener(MarkOperation op, Comparable<?> itemId);

    View.OnClickListener createMarkAllListener(MarkOperation op, Comparable<?> itemId);

    View.OnClickListener createSpamListener(Comparable<?> itemId);

    View.OnClickListener createDeleteListener(Comparable<?> itemId);

    View.OnClickListener createArchiveListener(Comparable<?> itemId);

    View.OnClickListener createMoveListener(Comparable<?> itemId);

    View.OnClickListener createFlagListener(Comparable<?> itemId);

}
