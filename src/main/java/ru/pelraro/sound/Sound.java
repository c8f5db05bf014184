/*
 * A serializable description of a sound that prepares a Playable on demand, or returns null when
 * the sound should not play.
 */
package ru.pelraro.sound;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.Serializable;

public interface Sound extends Serializable {
    @Nullable
    Playable setUp(Context context);
    boolean isSkippable();
    boolean isInterruptable();
}
