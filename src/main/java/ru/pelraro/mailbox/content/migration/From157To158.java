/*
 * Creates mails_money_attachments with an autoincrement _id, VARCHAR columns such as tr_id,
 * amount, account, phone, currency and card_type, and INTEGER columns message_content,
 * send_mail_persist_params and expires. IF NOT EXISTS skips the statement when the table is
 * already there.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From157To158 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		db.execSQL("CREATE TABLE IF NOT EXISTS `mails_money_attachments` (" +
				"`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `tr_id` VARCHAR , " +
				"`tr_state` VARCHAR , `message_content` INTEGER , " +
				"`send_mail_persist_params` INTEGER, " +
				"`int_state` VARCHAR, " +
				"`amount` VARCHAR , " +
				"`account` VARCHAR , " +
				"`phone` VARCHAR , " +
				"`expires` INTEGER , " +
				"`currency` VARCHAR , " +
				"`card_type` VARCHAR )");
	}
}
