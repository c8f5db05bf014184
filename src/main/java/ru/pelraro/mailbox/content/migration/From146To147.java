/*
 * Adds a nullable prefetch-path column to four attachment tables and fills it for each existing
 * row. Each AttachMigration constant names its table and the columns it reads. It also supplies
 * its own query and its own hash of the row's link or file id. alterTable first adds the column
 * and then walks all rows. For each row, update looks up the owning message content row, builds a
 * relative file path from account, sender, content id, hash and the name's extension, and writes
 * that path back by row id. migrate runs the constants in declaration order.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.HashUtils;

public class From146To147 extends MigrationWithContext implements Migration {

	/**
	 * The ALTER statement and the ContentValues key both use this one name, so the added column
	 * and the written column always match.
	 */
	private static final String COLUMN_NAME = "path_to_prefetch";

	/**
	 * One constant per attachment table; the constructor strings are, in order, the row id column,
	 * the table name, the file name column and the column holding the message content id.
	 */
	enum AttachMigration {
		ATTACH("id", "mails_attachments", "name", "mMessageContent_id") {
			@Override
			int getHashcode(Cursor cursor) {
				String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
				// A non-null link gives its own hash; otherwise the hash of account and _id joined
				// as text, where a null part becomes "null" by Java string concatenation, e.g.
				// account null and _id "5" hash the text "null5".
				return downloadLink != null ? downloadLink.hashCode() : (cursor.getString(cursor.getColumnIndex("account")) + cursor.getString(cursor.getColumnIndex("_id"))).hashCode();
			}
			@Override
			Cursor queryForAll(SQLiteDatabase db) {
				// The extra columns fetched here must include every column getHashcode reads,
				// otherwise getColumnIndex returns -1 for it.
				return db.query(mTableName, new String[] {mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link", "account", "_id"}, null, null, null, null, null);
			}
		},
		ATTACH_LINK("_id", "mais_attachlinks", "name", "messageContent_id") {
			@Override
			int getHashcode(Cursor cursor) {
				String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
				// Rows without a link all get hash 0, so within one content folder they share the
				// file name "0" plus extension.
				return downloadLink != null ? downloadLink.hashCode() : 0;
			}
			@Override
			Cursor queryForAll(SQLiteDatabase db) {
				return db.query(mTableName, new String[] {mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
			}
		},
		ATTACH_CLOUD("_id", "mails_cloud_attachments", "file_name", "messageContent") {
			@Override
			int getHashcode(Cursor cursor) {
				String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
				return downloadLink != null ? downloadLink.hashCode() : 0;
			}
			@Override
			Cursor queryForAll(SQLiteDatabase db) {
				return db.query(mTableName, new String[] {mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
			}
		},
		ATTACH_CLOUD_STOCK("_id", "mails_cloud_stock_attachments", "file_name", "messageContent") {
			@Override
			int getHashcode(Cursor cursor) {
				String fileId = cursor.getString(cursor.getColumnIndex("file_id"));
				// Keyed on file_id instead of a link; a null id gives 0, as in the other cloud
				// table.
				return fileId != null ? fileId.hashCode() : 0;
			}

			@Override
			Cursor queryForAll(SQLiteDatabase db) {
				return db.query(mTableName, new String[] {mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "file_id"}, null, null, null, null, null);
			}
		};

		protected final String mIdColumn;
		protected final String mTableName;
		protected final String mAttachNameColumnName;
		protected final String mMsgContentIdColumnName;

		AttachMigration(String idColumn, String tableName, String attachNameColumnName, String msgContentIdColumnName) {
			mIdColumn = idColumn;
			mTableName = tableName;
			mAttachNameColumnName = attachNameColumnName;
			mMsgContentIdColumnName = msgContentIdColumnName;
		}

		/**
		 * Добавляем в бд предвыкаченные поля из файла
		 *
		 * @param db бд
		 */
		public void alterTable(final SQLiteDatabase db) {
			// добавление ячейки, где не хранится инфа
			db.execSQL("ALTER TABLE `" + mTableName + "` ADD COLUMN `" + COLUMN_NAME + "` VARCHAR default NULL;");
			// The column has to exist before the loop, because update writes into it for each row
			// read.
			Cursor query = null;
			try {
				query = queryForAll(db);
				// On an empty table the loop body never runs, and only the NULL column is added.
				while (query.moveToNext()) {
					int hashcode = getHashcode(query);
					int msgContentColumn = query.getInt(query.getColumnIndex(mMsgContentIdColumnName));
					int idColumn = query.getInt(query.getColumnIndex(mIdColumn));
					String name = query.getString(query.getColumnIndex(mAttachNameColumnName));
					// Any exception from update, such as a missing content row, ends the loop and
					// leaves the method; finally still closes the cursor.
					update(db, idColumn, name, msgContentColumn, hashcode);
				}
			} finally {
				if (query != null) {
					query.close();
				}
			}
		}

		public void update(SQLiteDatabase db, Integer id, String name, Integer msgContentId, int hashcode) {
			Cursor vq = null;
			try {
				// The trailing "1" is the LIMIT, so at most one content row comes back for the
				// attachment's content id.
				vq = db.query("mail_message_content", new String[]{"`from`", "account", "_id"}, "id = ?", new String[]{msgContentId.toString()}, null, null, null, "1");
				vq.moveToFirst();
				// Zero rows means the attachment points to no content row; the exception stops the
				// whole migration and no path is written for this row.
				if (vq.getCount() != 1) {
					throw new IllegalStateException("No msg content for an attachment");
				}
				String account = vq.getString(vq.getColumnIndex("account"));
				String from = vq.getString(vq.getColumnIndex("from"));
				String contentId = vq.getString(vq.getColumnIndex("_id"));
				// The path is relative. For example, contentId "7", name "a.pdf" and hashcode -42
				// give accounts/H(account)/attachments/H(from)/7/-42 followed by the extension,
				// where H is HashUtils.hashNonEmpty.
				String pathToPredownload = getAttachPrefetchedFile("accounts" + File.separator + HashUtils.hashNonEmpty(account) + File.separator + "attachments" + File.separator + HashUtils.hashNonEmpty(from) + File.separator + contentId + File.separator, name, String.valueOf(hashcode)).getPath();

				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_NAME, pathToPredownload);
				// The match is on the id column named by the constant, so each call changes only
				// the row read in alterTable.
				db.update(mTableName, contentValues, "`" + mIdColumn + "` = ?", new String[]{String.valueOf(id)});

			} finally {
				if (vq != null) {
					vq.close();
				}
			}
		}

		/**
		 * Returns null only when path is null; otherwise the file name is the hash text directly
		 * followed by whatever FileUtils.getExtension returns for name.
		 */
		private static File getAttachPrefetchedFile(String path, String name, String hashCode) {
			File file = null;
			if (path != null) {
				String ext = FileUtils.getExtension(name);
				file = new File(path, String.format("%s%s", String.valueOf(hashCode), ext));
			}
			return file;
		}

		abstract Cursor queryForAll(SQLiteDatabase db);

		abstract int getHashcode(Cursor query);
	}

	public From146To147(Context context) {
		super(context);
	}

	@Override
	public void migrate(final SQLiteDatabase db) throws SQLException {
		// values() yields ATTACH, ATTACH_LINK, ATTACH_CLOUD, then ATTACH_CLOUD_STOCK; an exception
		// in one table stops the tables after it.
		for (AttachMigration am : AttachMigration.values()) {
			am.alterTable(db);
		}
	}
}
