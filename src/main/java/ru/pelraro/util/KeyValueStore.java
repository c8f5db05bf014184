package ru.pelraro.util;

import android.support.annotation.Nullable;

/**
 * remove may return null, so callers must handle an ID with no value.
 */
public interface KeyValueStore<ID, V> {
	public ID store(final V Value);

	@Nullable
	public V remove(final ID id);
}
