/*
 * Adds a nullable TEXT column bid to ads_mediation; existing rows hold NULL.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From151To152 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `bid` TEXT;");
	}
}
