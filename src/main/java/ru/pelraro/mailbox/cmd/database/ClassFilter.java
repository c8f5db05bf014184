package ru.pelraro.mailbox.cmd.database;

import java.util.Collection;

/**
 * Does not filter at all. Instances are equal only when they wrap the same class, which lets them
 * serve as keys.
 */
public class ClassFilter<T> implements BannersFilter<T> {
	private final Class<T> clazz;

	public ClassFilter(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public Collection<T> filterCollection(Collection<T> items) {
		return items;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ClassFilter that = (ClassFilter) obj;

		return clazz != null ? clazz.equals(that.clazz) : that.clazz == null;
	}

	@Override
	public int hashCode() {
		return clazz != null ? clazz.hashCode() : 0;
	}
}
