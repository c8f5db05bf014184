/*
 * Contract for reporting the activity currently in front, or null when none is resumed.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Knows which activity of the application the user sees now.
 */
public interface LifecycleHandler {

    @Nullable
    Activity getResumedActivity();
}
