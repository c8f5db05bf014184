/*
 * Three callbacks for the life of one undo, the last one given a Context; being Serializable,
 * implementations and everything they hold must serialize.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Hears when an operation's undo becomes available, when it is dropped, and when it runs.
 */
public interface UndoPreparedListener extends Serializable {

    void onUndoPrepared();

    void onUndoCancelled();

    void onUndoRun(@NonNull Context context);
}
