/*
 * Callbacks for user actions on a meta-thread row: click, mark read, move to bin, and the actions
 * panel opening or closing.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MetaThread;

public interface MetaThreadActionListener {
    void onClick(@NonNull MetaThread thread);

    void onMarkRead(@NonNull MetaThread thread);

    void onMoveToBin(@NonNull MetaThread thread);

    void onActionsOpened(@NonNull MetaThread thread);

    void onActionsClosed(@NonNull MetaThread thread);
}
