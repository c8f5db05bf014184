/*
 * Rebuilds advertising_content, empties four other advertising tables, fills NULL transaction
 * categories with 'NO_CATEGORIES' and creates ads_mail_category. migrate runs the five steps in a
 * fixed order on the same db. The notification column has to be added before it can be filled.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From153To154 implements Migration {
	@Override
	public void migrate(final SQLiteDatabase db) throws SQLException {
		updateAdvertisingContent(db);
		updateMailMessage(db);
		updateThreadRepresentation(db);
		updateNewMailPush(db);
		createMailCategoriesFilterTable(db);
	}

	private void updateAdvertisingContent(SQLiteDatabase db) {
		// Dropping the table also drops its indexes, so banners_content_location_index from
		// From149To150 is recreated right after the new table.
		db.execSQL("DROP TABLE `advertising_content`");
		db.execSQL("CREATE TABLE `advertising_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `settings` BIGINT , `frequency` INTEGER , `location` VARCHAR NOT NULL , `sender_regex` VARCHAR )");
		db.execSQL("CREATE INDEX `banners_content_location_index` ON `advertising_content` ( `location` )");
		// Rows in these tables are removed, but their schemas stay.
		db.execSQL("DELETE FROM `advertising_settings`");
		db.execSQL("DELETE FROM `advertising_banner_stat`");
		db.execSQL("DELETE FROM `advertising_banners`");
		db.execSQL("DELETE FROM `advertising_whitelist_entity`");
	}


	private void updateMailMessage(final SQLiteDatabase db) {
		// Only NULL categories change; rows that already hold a category keep it.
		db.execSQL("UPDATE `mail_message` SET `transaction_category` = 'NO_CATEGORIES' WHERE `transaction_category` IS NULL");
	}

	private void updateNewMailPush(final SQLiteDatabase db) {
		// The new column starts NULL in every row, so the UPDATE after it needs no WHERE and sets
		// all rows.
		db.execSQL("ALTER TABLE `notification` ADD COLUMN `transaction_category` VARCHAR");
		db.execSQL("UPDATE `notification` SET `transaction_category` = 'NO_CATEGORIES'");
	}

	private void updateThreadRepresentation(final SQLiteDatabase db) {
		db.execSQL("UPDATE `mail_thread_representation` SET `transaction_category` = 'NO_CATEGORIES' WHERE `transaction_category` IS NULL");
	}

	private void createMailCategoriesFilterTable(SQLiteDatabase db) {
		// There is no IF NOT EXISTS, so this throws if ads_mail_category already exists.
		db.execSQL("CREATE TABLE `ads_mail_category` (" +
				"`content` BIGINT," +
				"`category` VARCHAR NOT NULL," +
				"`id` INTEGER PRIMARY KEY AUTOINCREMENT )");
	}
}
