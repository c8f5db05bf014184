/*
 * Upgrades the mail schema. It adds can_unsubscribe to content rows and adds and fills
 * download_link on attachments. It renames prefetched attachment files from an old hash-based name
 * to a new one, turns kilobyte sizes into byte lengths and rebuilds mails_attachments without its
 * dropped columns. Links are filled before hashing because the new hash reads download_link. The
 * table is rebuilt last because the old hash reads size, url_name and host, which the rebuild
 * leaves behind.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.mailbox.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public class From101To102 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From101To102.class);

    protected From101To102(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("migration From101To102 started");
        db.execSQL("ALTER TABLE 'mail_message_content' ADD COLUMN can_unsubscribe INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE 'mails_attachments' ADD COLUMN download_link VARCHAR;");
        // Must run before the file renames, because calcActualMailAttachHashCode includes
        // download_link.
        migrateAttachLinks(db);
        MailAttachMigration migration = new MailAttachMigration(createMailAttachMigrationContext());
        migrateAttachmentInternal(migration, db);
        // Changes only rows whose original_body_len is 0; the new hash computed above already
        // assumed this result.
        migrateAttachSizes(db);
        // Runs last, because the hashes above still read columns that the rebuilt table omits.
        deleteColumns(db);
        LOG.v("migration From101To102 finished successfully");
    }

    private void migrateAttachSizes(SQLiteDatabase db) {
        LOG.v("attach size migration started");
        // Example: size '12' with length 0 becomes 12288. Rows whose length is NULL are left as
        // they are, since NULL = 0 is not true.
        db.execSQL("UPDATE 'mails_attachments' SET original_body_len = (CAST(size AS INTEGER) * 1024) WHERE original_body_len = 0");
        LOG.v("attach size migration finished");
    }

    /**
     * Joins a non-NULL and non-blank test for each column with 'and', then cuts the last three
     * characters to drop the trailing 'and'. At least one column is needed, or the cut eats into
     * 'WHERE'. Example: ('host') gives WHERE `host` IS NOT NULL and trim(`host`)!=''.
     */
    private String getAttachWithLinksWhere(String... columnNames) {
        StringBuilder result = new StringBuilder("WHERE");
        for (String column : columnNames) {
            result.append(" `").append(column).append("` IS NOT NULL and trim(`").append(column).append("`)!='' and");
        }
        result.delete(result.length() - 3, result.length());
        return result.toString();
    }

    private void migrateAttachLinks(SQLiteDatabase db) {
        LOG.v("attach link migration started");
        db.execSQL("UPDATE `mails_attachments` SET download_link = 'https://' || `host` || '/cgi-bin/readmsg/' || " +
                "`name` || '?' || 'id=' || `_id` || '&mode=attachment&notype=1' " + getAttachWithLinksWhere("host", "name", "_id"));
        LOG.v("attach link migration finished");
    }

    private void migrateAttachmentInternal(AttachMigrationBridgeBase bridge, SQLiteDatabase db) {
        Cursor c = null;
        try {
            // Reads every attachment row with all its columns, since both hashes pick their
            // columns by name.
            c = db.rawQuery("SELECT * FROM " + bridge.getTable() + " ; ", null);
            if (c.moveToFirst()) {
                do {
                    updatePrefetchedAttach(bridge, db, c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * For one row, gets the extension of the attachment name and the message fields, then renames
     * the row's file. A storage error is only logged, so the loop goes on with the next row.
     */
    private void updatePrefetchedAttach(AttachMigrationBridgeBase bridge, SQLiteDatabase db, Cursor c) {
        String name = bridge.getFilename(c);
        Pair<String, Pair<String, String>> fields = bridge.getMsgFields(db, bridge.getMsgContentId(c));
        String ext = FileUtils.getExtension(name);
        try {
            // fields.first is passed as the message id, second.first as the sender and
            // second.second as the account email, in the order the directory path uses them.
            updatePrefetchedAttachInternal(bridge.calcAttachHashcode(c), bridge.calcActualHashCode(c), ext, fields.first, fields.second.first, fields.second.second);
        } catch (ExternalStorageUnavailableException e) {
            LOG.d("error file update");
        }
    }

    /**
     * Renames <oldHash><ext> to <newHash><ext> in the message's prefetch directory. With no
     * directory or no such file nothing happens, and a failed rename is only logged.
     */
    private void updatePrefetchedAttachInternal(int oldHashAttach, int newHashAttach, String ext, String externalId, String from, String usedEmail) throws ExternalStorageUnavailableException {
        File dir = AttachPrefetchMigrationUtils.getPrefetchAttachDir(getContext(), from, usedEmail, externalId);
        if (dir == null) {
            return;
        }
        File attach = new File(dir, oldHashAttach + ext);
        if (attach.exists()) {
            boolean renamed = attach.renameTo(new File(dir, newHashAttach + ext));
            LOG.d("result renaming : " + renamed);
        }
    }

    private From78To79.AttachMigrationContext createMailAttachMigrationContext() {
        return new From78To79.AttachMigrationContext.Builder()
                .fromTable("mails_attachments")
                .withAttachNameColumn("name")
                .withMsgForeignKeyColumn("mMessageContent_id")
                .build();

    }

    private void deleteColumns(SQLiteDatabase db) {
        LOG.v("column deleting started");
        // The rebuild copies the data into this table, drops the original and renames the copy
        // into its place.
        String tempTable = "mails_attachments" + "_" + "andmail_4004";
        // UNIQUE (account, _id) makes the copy fail if the current table holds duplicate pairs.
        String createTemp = "CREATE TABLE IF NOT EXISTS `" + tempTable + "` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`account` VARCHAR , " +
                "`original_body_len` BIGINT , " +
                "`content_type` VARCHAR , " +
                "`name` VARCHAR , " +
                "`download_link` VARCHAR , " +
                "`mMessageContent_id` INTEGER , " +
                "`_id` VARCHAR , " +
                "`show_thumbnail` SMALLINT , " +
                "`cid` VARCHAR , " +
                "`disposition` VARCHAR , " +
                "`times_downloaded` INTEGER , " +
                "`times_requested` INTEGER , " +
                "UNIQUE (`account`,`_id`) " +
                ") ";
        db.execSQL(createTemp);
        String fields = fieldsList();
        // Only the listed columns are copied, so host, size, url_name and any other unlisted
        // column are not carried over. id is copied too, which keeps the existing row ids.
        String copyTableData = "INSERT INTO " + tempTable + " ("+ fields + ") SELECT " + fields + " FROM mails_attachments;";
        LOG.v("coping data from current table " + "mails_attachments" + " to temp table " + tempTable + " with sql statement: " + copyTableData);
        db.execSQL(copyTableData);

        LOG.v("table deleting" + "mails_attachments");
        // Dropping the table also drops its indexes; the renamed copy has only the keys declared
        // above.
        db.execSQL("DROP TABLE " + "mails_attachments" + ";");

        LOG.v("rename " + tempTable + " to " + "mails_attachments");
        db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + "mails_attachments" + ";");
        LOG.v("column deleted finished");
    }

    /**
     * Must name columns that exist both in the old table and in the temp table created above.
     */
    private String fieldsList() {
        return "`id`, " +
                "`account`, " +
                "`original_body_len`, " +
                "`content_type`, " +
                "`name`, " +
                "`download_link`, " +
                "`mMessageContent_id`, " +
                "`_id`, " +
                "`show_thumbnail`, " +
                "`cid`, " +
                "`disposition`, " +
                "`times_downloaded`, " +
                "`times_requested`";
    }

    /**
     * Adds the new-name hash to the shared bridge, so both hashes are computed from the same
     * cursor row.
     */
    private static abstract class AttachMigrationBridgeBase extends From78To79.AttachMigrationBridgeBase {

        AttachMigrationBridgeBase(From78To79.AttachMigrationContext context) {
            super(context);
        }

        abstract int calcActualHashCode(Cursor cursor);
    }

    private static class MailAttachMigration extends AttachMigrationBridgeBase {

        private MailAttachMigration(From78To79.AttachMigrationContext context) {
            super(context);
        }

        @Override
        int calcActualHashCode(Cursor cursor) {
            return calcActualMailAttachHashCode(cursor);
        }

        @Override
        int calcAttachHashcode(Cursor cursor) {
            return calcOldMailAttachHashCode(cursor);
        }

        /**
         * Recomputes the name under which a file was stored. It hashes _id, account, name, size,
         * url_name, content_type, host and the body length with the 31-multiplier scheme, and a
         * null string counts as 0. Changing the fields or their order changes every result, and
         * existing files would then no longer be found.
         */
        public int calcOldMailAttachHashCode(Cursor cursor) {
            int result = 0;
            String _id = getString(cursor, "_id");
            result = 31 * result + (_id != null ? _id.hashCode() : 0);
            String account = getString(cursor, "account");
            result = 31 * result + (account != null ? account.hashCode() : 0);
            String name = getString(cursor, "name");
            result = 31 * result + (name != null ? name.hashCode() : 0);
            String size = getString(cursor, "size");
            result = 31 * result + (size != null ? size.hashCode() : 0);
            String urlName = getString(cursor, "url_name");
            result = 31 * result + (urlName != null ? urlName.hashCode() : 0);
            String type = getString(cursor, "content_type");
            result = 31 * result + (type != null ? type.hashCode() : 0);
            String host = getString(cursor, "host");
            result = 31 * result + (host != null ? host.hashCode() : 0);
            long bodyLen = getLong(cursor, "original_body_len");
            // Folds the 64-bit length into an int by xoring its two halves, as Long.hashCode does.
            result = 31 * result + (int) (bodyLen ^ (bodyLen >>> 32));

            return result;
        }

        /**
         * Uses the hash over the columns that survive the migration, plus download_link, so the
         * link must be filled in first. A stored zero length (not NULL) is taken as size in kilobytes,
         * as the size migration, run after this, will store it.
         */
        public int calcActualMailAttachHashCode(Cursor cursor) {
            int result = 0;
            String _id = getString(cursor, "_id");
            result = 31 * result + (_id != null ? _id.hashCode() : 0);
            String account = getString(cursor, "account");
            result = 31 * result + (account != null ? account.hashCode() : 0);
            String name = getString(cursor, "name");
            result = 31 * result + (name != null ? name.hashCode() : 0);
            String type = getString(cursor, "content_type");
            result = 31 * result + (type != null ? type.hashCode() : 0);
            long bodyLen = getLong(cursor, "original_body_len");
            // Example: length 0 with size '3' is hashed as 3072. A NULL length is not converted,
            // matching the UPDATE, which skips NULL.
            if (bodyLen == 0 && !cursor.isNull(cursor.getColumnIndex("original_body_len"))) {
                bodyLen = getLong(cursor, "size") * 1024;
            }
            result = 31 * result + (int) (bodyLen ^ (bodyLen >>> 32));
            String downloadLink = getString(cursor, "download_link");
            result = 31 * result + (downloadLink != null ? downloadLink.hashCode() : 0);
            return result;
        }
    }
}
