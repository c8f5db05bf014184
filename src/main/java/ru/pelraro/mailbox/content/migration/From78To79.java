/*
 * Renames attachment files that were prefetched to disk so that each one is named by a hash of its
 * database row plus the file's extension, instead of the hash plus the full file name. migrate
 * walks three attachment tables in turn. For each table, a bridge subclass configured with an
 * AttachMigrationContext names the table, the file name column and the message foreign key column.
 * The bridge reads every row, computes that row's hash and looks up the owning message's id,
 * account and sender in mail_message_content. Those values locate the prefetch directory, where
 * the old file is renamed if it exists. Database rows are only read, never written.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.mailbox.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "From78To79")
public class From78To79 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From78To79.class);

    protected From78To79(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        migrateMailAttachments(database);
        migrateAttachLinks(database);
        migrateCloudAttaches(database);
    }

    private void migrateMailAttachments(SQLiteDatabase database) {
        AttachMigrationContext migrationContext = createMailAttachMigrationContext();
        migrateAttachmentInternal(new MailAttachMigration(migrationContext), database);
    }

    private void migrateAttachLinks(SQLiteDatabase database) {
        AttachMigrationContext migrationContext = createAttachLinkMigrationContext();
        migrateAttachmentInternal(new AttachLinkMigration(migrationContext), database);
    }

    private void migrateCloudAttaches(SQLiteDatabase database) {
        AttachMigrationContext migrationContext = createCloudAttachMigrationContext();
        migrateAttachmentInternal(new CloudAttachMigration(migrationContext), database);
    }

    /**
     * Runs SELECT * on the bridge's table and hands each row to updatePrefetchedAttach. The cursor
     * is closed in finally even if a row throws. The table name is concatenated into the SQL, so
     * it has to be a plain identifier, as the three fixed names below are.
     */
    private void migrateAttachmentInternal(AttachMigrationBridgeBase migrationBridge, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + migrationBridge.getTable() + " ; ", null);
            // An empty table makes moveToFirst return false, and the loop is skipped.
            if (cursor.moveToFirst()) {
                do {
                    updatePrefetchedAttach(migrationBridge, database, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cloud attachments keep the file name in file_name and point to their message through
     * messageContent.
     */
    private AttachMigrationContext createCloudAttachMigrationContext() {
        return new AttachMigrationContext.Builder()
                .fromTable("mails_cloud_attachments")
                .withAttachNameColumn("file_name")
                .withMsgForeignKeyColumn("messageContent")
                .build();
    }

    /**
     * Attach links keep the file name in name and point to their message through
     * messageContent_id.
     */
    private AttachMigrationContext createAttachLinkMigrationContext() {
        return new AttachMigrationContext.Builder()
                .fromTable("mais_attachlinks")
                .withAttachNameColumn("name")
                .withMsgForeignKeyColumn("messageContent_id")
                .build();
    }

    /**
     * Mail attachments keep the file name in name and point to their message through
     * mMessageContent_id.
     */
    private AttachMigrationContext createMailAttachMigrationContext() {
        return new AttachMigrationContext.Builder()
                .fromTable("mais_attachments")
                .withAttachNameColumn("name")
                .withMsgForeignKeyColumn("mMessageContent_id")
                .build();
    }

    /**
     * Reads the hash, the file name and the message key from the current row before getMsgFields
     * opens its own separate cursor. When no message row matches, the three message fields arrive
     * as nulls and are passed on unchanged.
     */
    private void updatePrefetchedAttach(AttachMigrationBridgeBase migrationBridge, SQLiteDatabase database, Cursor cursor) {
        final int hashCode = migrationBridge.calcAttachHashcode(cursor);
        final String fileName = migrationBridge.getFilename(cursor);
        final long msgId = migrationBridge.getMsgContentId(cursor);
        Pair<String, Pair<String, String>> messageData = migrationBridge.getMsgFields(database, msgId);
        // An unavailable external storage is only logged, so the outer loop moves on to the next
        // row instead of aborting the whole migration.
        try {
            updatePrefetchedAttachInternal(hashCode, fileName, messageData.first, messageData.second.first, messageData.second.second);
        } catch (ExternalStorageUnavailableException e) {
            LOG.d("error file update");
        }
    }

    /**
     * The old name is the decimal hash directly followed by the file name, because int plus String
     * concatenates. For example, hash -42 and name report.pdf give -42report.pdf. The new name is
     * -42 followed by whatever FileUtils.getExtension returns for report.pdf.
     */
    private void updatePrefetchedAttachInternal(int hashCode, String fileName, String messageId, String account, String from) throws ExternalStorageUnavailableException {
        final File dir = AttachPrefetchMigrationUtils.getPrefetchAttachDir(getContext(), from, account, messageId);
        // A null directory means there is nothing to rename for this row.
        if (dir != null) {
            File oldPrefetchAttach = new File(dir, hashCode + fileName);
            if (oldPrefetchAttach.exists()) {
                // renameTo reports failure by returning false rather than throwing. The result is
                // only logged, and on failure the old file stays where it was.
                boolean isRenamed = oldPrefetchAttach.renameTo(new File(dir, hashCode + FileUtils.getExtension(fileName)));
                LOG.d("result renaming : " + isRenamed);
            }
        }
    }

    /**
     * Hashes a cloud attachment row with the 31-multiplier fold over file_name, content_type, size
     * and download_link, in that order. Changing the fields or their order changes every computed
     * file name, so the renamed files would no longer match.
     */
    private static class CloudAttachMigration extends AttachMigrationBridgeBase {
        private CloudAttachMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int calcAttachHashcode(Cursor cursor) {
            return calcCloudAttachesHashCode(cursor);
        }

        private int calcCloudAttachesHashCode(Cursor cursor) {
            // Starting from 0, the first field contributes its hash alone. Example: file_name "a"
            // (hash 97), null content_type and download_link, and size 0 give
            // ((97*31+0)*31+0)*31+0 = 2889727.
            int result = 0;
            String fileName = getString(cursor, "file_name");
            result = 31 * result + (null != fileName ? fileName.hashCode() : 0);
            String contentType = getString(cursor, "content_type");
            result = 31 * result + (null != contentType ? contentType.hashCode() : 0);
            // getLong returns a primitive, so the boxed value is never null and the hashCode
            // branch is always taken. Long.hashCode XORs the high and low 32 bits, so a size of 5
            // contributes 5.
            Long l = getLong(cursor, "size");
            result = 31 * result + (null != l ? l.hashCode() : 0);
            String downloadLink = getString(cursor, "download_link");
            result = 31 * result + (null != downloadLink ? downloadLink.hashCode() : 0);
            return result;
        }
    }

    /**
     * Uses the same fold as the cloud variant, but the first field is the name column instead of
     * file_name.
     */
    private static class AttachLinkMigration extends AttachMigrationBridgeBase {
        private AttachLinkMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int calcAttachHashcode(Cursor cursor) {
            return calcAttachLinksHashCode(cursor);
        }

        private int calcAttachLinksHashCode(Cursor cursor) {
            int result = 0;
            String name = getString(cursor, "name");
            result = 31 * result + (null != name ? name.hashCode() : 0);
            String contentType = getString(cursor, "content_type");
            result = 31 * result + (null != contentType ? contentType.hashCode() : 0);
            Long l = getLong(cursor, "size");
            result = 31 * result + (null != l ? l.hashCode() : 0);
            String downloadLink = getString(cursor, "download_link");
            result = 31 * result + (null != downloadLink ? downloadLink.hashCode() : 0);
            return result;
        }
    }

    private static class MailAttachMigration extends AttachMigrationBridgeBase {
        private MailAttachMigration(AttachMigrationContext migrationContext) {
            super(migrationContext);
        }

        @Override
        int calcAttachHashcode(Cursor cursor) {
            return calcMailAttachHashCode(cursor);
        }

        /**
         * Folds _id, account, name, size, url_name, content_type and host as strings, then
         * original_body_len as a long. size is read as text here, so its contribution is the
         * string hash of the stored value: a stored 5 reads as "5" and contributes 53, not 5.
         */
        public int calcMailAttachHashCode(Cursor cursor) {
            int result = 0;
            String id = getString(cursor, "_id");
            result = 31 * result + (null != id ? id.hashCode() : 0);
            String account = getString(cursor, "account");
            result = 31 * result + (null != account ? account.hashCode() : 0);
            String name = getString(cursor, "name");
            result = 31 * result + (null != name ? name.hashCode() : 0);
            String size = getString(cursor, "size");
            result = 31 * result + (null != size ? size.hashCode() : 0);
            String urlName = getString(cursor, "url_name");
            result = 31 * result + (null != urlName ? urlName.hashCode() : 0);
            String contentType = getString(cursor, "content_type");
            result = 31 * result + (null != contentType ? contentType.hashCode() : 0);
            String host = getString(cursor, "host");
            result = 31 * result + (null != host ? host.hashCode() : 0);
            long originalBodyLen = getLong(cursor, "original_body_len");
            // Folds the long the same way Long.hashCode does, XORing the high 32 bits into the low
            // 32 and truncating to int. For example, 4294967297 (2^32+1) has 1 in both halves and
            // contributes 0.
            result = 31 * result + (int) (originalBodyLen ^ (originalBodyLen >>> 32));
            return result;
        }
    }

    /**
     * Base for the three bridges. It holds the table and column configuration, leaves the hash to
     * subclasses, and supplies the cursor helpers and the message lookup they share.
     */
    abstract static class AttachMigrationBridgeBase {
        private final AttachMigrationContext mMigrationContext;

        AttachMigrationBridgeBase(AttachMigrationContext migrationContext) {
            mMigrationContext = migrationContext;
        }

        abstract int calcAttachHashcode(Cursor cursor);

        protected static int getInt(Cursor c, String columnName) {
            return c.getInt(c.getColumnIndex(columnName));
        }

        protected static long getLong(Cursor c, String columnName) {
            return c.getLong(c.getColumnIndex(columnName));
        }

        /**
         * Only the value 1 counts as true; 0 and every other number are false.
         */
        protected static boolean getBool(Cursor c, String columnName) {
            return getInt(c, columnName) == 1;
        }

        /**
         * getColumnIndex returns -1 for a column the cursor lacks, so every name passed to these
         * helpers has to be among the query's result columns.
         */
        protected static String getString(Cursor c, String columnName) {
            return c.getString(c.getColumnIndex(columnName));
        }

        String getFilename(Cursor cursor) {
            return getString(cursor, mMigrationContext.getAttachNameColumn());
        }

        long getMsgContentId(Cursor cursor) {
            return getLong(cursor, mMigrationContext.getMsgForeignKeyColumn());
        }

        String getTable() {
            return mMigrationContext.getMigrationTable();
        }

        /**
         * Looks up the owning message by its integer id column and returns (_id, (account, from)).
         * When no row matches, all three strings stay null.
         */
        Pair<String, Pair<String, String>> getMsgFields(SQLiteDatabase database, long id) {
            Cursor cursor = null;
            String from = null;
            String account = null;
            String messageId = null;
            try {
                // from is back-quoted in the projection because it is an SQL keyword. The result
                // column is still named from, which is why the read below uses the bare name.
                cursor = database.query("mail_message_content",
                        new String[]{"_id", "account", "`from`"},
                        "id = ?",
                        new String[]{String.valueOf(id)}, null, null, null);

                if (cursor.moveToFirst()) {
                    account = getString(cursor, "account");
                    from = getString(cursor, "from");
                    messageId = getString(cursor, "_id");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new Pair<>(messageId, new Pair<>(account, from));
        }
    }

    /**
     * Immutable description of which table to scan and which columns hold the attachment file name
     * and the message key.
     */
    static class AttachMigrationContext {

        private final String migrationTable;
        private final String attachNameColumn;
        private final String msgContentForeignKeyColumn;

        private AttachMigrationContext(String migrationTable, String attachNameColumn, String msgContentForeignKeyColumn) {
            this.migrationTable = migrationTable;
            this.attachNameColumn = attachNameColumn;
            this.msgContentForeignKeyColumn = msgContentForeignKeyColumn;
        }

        public String getMigrationTable() {
            return migrationTable;
        }

        public String getAttachNameColumn() {
            return attachNameColumn;
        }

        public String getMsgForeignKeyColumn() {
            return msgContentForeignKeyColumn;
        }

        static class Builder {
            private String migrationTable;
            private String attachNameColumn;
            private String msgContentForeignKeyColumn;

            Builder fromTable(String table) {
                this.migrationTable = table;
                return this;
            }

            Builder withAttachNameColumn(String attachNameColumn) {
                this.attachNameColumn = attachNameColumn;
                return this;
            }

            Builder withMsgForeignKeyColumn(String msgContentForeignKeyColumn) {
                this.msgContentForeignKeyColumn = msgContentForeignKeyColumn;
                return this;
            }

            /**
             * build performs no checks, so any field that was never set becomes null in the
             * resulting context.
             */
            AttachMigrationContext build() {
                return new AttachMigrationContext(migrationTable, attachNameColumn, msgContentForeignKeyColumn);
            }

        }
    }
}
