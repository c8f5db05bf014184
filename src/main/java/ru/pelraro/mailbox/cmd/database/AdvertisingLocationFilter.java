/*
 * Limits a query to rows whose location column equals one given location, and needs nothing from
 * the DAO provider.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.Advertising;

public class AdvertisingLocationFilter implements WhereFilter {

	private final Advertising.Location location;

	public AdvertisingLocationFilter(Advertising.Location location) {
		this.location = location;
	}

	@Override
	public void applyFilter(WhereFilter.DaoProvider provider, Where where) throws SQLException {
		where.eq("location", location);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		AdvertisingLocationFilter that = (AdvertisingLocationFilter) obj;

		// Locations are compared with ==, so two filters match only when they hold the same
		// location object, or both hold null.
		return location == that.location;
	}

	@Override
	public int hashCode() {
		return location != null ? location.hashCode() : 0;
	}
}
