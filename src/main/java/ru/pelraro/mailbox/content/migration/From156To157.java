/*
 * Adds mail_check_disabled SMALLINT to accounts with default 0, applied to existing rows and to
 * inserts that omit it.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From156To157 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		db.execSQL("ALTER TABLE `accounts` ADD COLUMN `mail_check_disabled` SMALLINT DEFAULT 0;");
	}
}
