package ru.pelraro.util;

import android.support.annotation.Nullable;

/**
 * toValue may return null, so callers must handle an ID with no value.
 */
public interface KeyValueStore<ID, V> {
	public ID toId(final V Value);

	@Nullable
	public V toValue(final ID id);
}
