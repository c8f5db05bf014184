package ru.pelraro.util;

import android.content.Context;

/**
 * Implementations decide acceptance from the Context alone.
 */
public interface FreshnessChecker {
	boolean accepts(Context context);
}
