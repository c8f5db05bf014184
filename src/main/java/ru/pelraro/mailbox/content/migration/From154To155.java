/*
 * Adds smart_reply SMALLINT to mail_message_content with default 0, which existing rows take as
 * well.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From154To155 implements Migration {
	@Override
	public void migrate(final SQLiteDatabase db) throws SQLException {
		db.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `smart_reply` SMALLINT DEFAULT 0;");
	}
}
