/*
 * Adds a nullable image_url VARCHAR column to ads_mediation; existing rows hold NULL.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From155To156 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `image_url` VARCHAR");
	}
}
