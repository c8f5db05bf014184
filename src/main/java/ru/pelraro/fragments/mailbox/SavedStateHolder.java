/*
 * Contract for an object that saves, restores and clears a Parcelable state and follows pause and
 * resume.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcelable;
import android.support.annotation.NonNull;

public interface SavedStateHolder {

    void clearState();

    void restoreState(@NonNull Parcelable savedState);

    boolean hasState();

    void onPause();

    void onResume();

    Parcelable saveState();

}
