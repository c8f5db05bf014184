package ru.pelraro.util;

import android.content.Context;

/**
 * Implementations decide from the Context alone whether data must be refreshed.
 */
public interface FreshnessChecker {
	boolean isRefreshRequired(Context context);
}
