/*
 * Creates three tables for persisted attachment info, send-message parameters and removed
 * attached-file indexes. It then deletes the attachments directory in the external cache, dropping
 * every prefetched attachment file under it. CREATE TABLE IF NOT EXISTS lets the step run again
 * over tables already present. Without an external cache dir the files stay, an error is logged
 * and the migration still completes.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.mailbox.content.ExternalStorageUnavailableException;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public class From111To112 extends MigrationWithContext implements Migration {

    /**
     * send_params_id also appears in removed_attached_file_indexes, but no foreign key is declared
     * between the tables.
     */
    private static final String CREATE_ATTACH_INFO_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS `attach_persist_info` " +
            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "`category` VARCHAR , " +
            "`cid` VARCHAR , " +
            "`file_id` VARCHAR , " +
            "`file_path` VARCHAR , " +
            "`full_name` VARCHAR , " +
            "`has_thumbnail` SMALLINT , " +
            "`is_local` SMALLINT , " +
            "`scale_factor` SMALLINT , " +
            "`part_id` VARCHAR , " +
            "`send_params_id` BIGINT , " +
            "`size` BIGINT , " +
            "`scaled_size` BIGINT , " +
            "`source_type` VARCHAR , " +
            "`type` VARCHAR , " +
            "`uri` VARCHAR" +
            ")";

    /**
     * `from` and `to` need back quotes because they are SQL keywords.
     */
    private static final String CREATE_SEND_MESSAGE_PERSIST_PARAMS_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS `send_message_persist_parameters` " +
            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "`bcc` VARCHAR , " +
            "`bundle_message_id` VARCHAR , " +
            "`captcha` VARCHAR , " +
            "`cc` VARCHAR , " +
            "`state` VARCHAR , " +
            "`from` VARCHAR , " +
            "`func_filed_value` VARCHAR , " +
            "`has_inline_attaches` SMALLINT , " +
            "`is_html` VARCHAR , " +
            "`account` VARCHAR , " +
            "`message_body_html` VARCHAR , " +
            "`message_body_plain` VARCHAR , " +
            "`send_message_reason` VARCHAR , " +
            "`send_message_type` VARCHAR , " +
            "`sending_mode_message_id` VARCHAR , " +
            "`subject` VARCHAR , " +
            "`to` VARCHAR , " +
            "`unique_message_id` VARCHAR" +
            ")";

    /**
     * `index` is back-quoted because INDEX is an SQL keyword.
     */
    private static final String CREATE_REMOVED_ATTACHED_FILE_INDEXES_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS `removed_attached_file_indexes` " +
            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "`index` INTEGER , " +
            "`send_params_id` BIGINT" +
            ")";

    protected From111To112(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(CREATE_ATTACH_INFO_TABLE_STATEMENT);
        db.execSQL(CREATE_SEND_MESSAGE_PERSIST_PARAMS_TABLE_STATEMENT);
        db.execSQL(CREATE_REMOVED_ATTACHED_FILE_INDEXES_TABLE_STATEMENT);
        // Android returns null here when external storage is not available.
        File dir = getContext().getExternalCacheDir();
        if (dir != null) {
            // This is the root under which AttachPrefetchMigrationUtils builds prefetch paths, so
            // the files of all accounts and messages are removed.
            FileUtils.deleteQuietly(new File(dir, "attachments"));
        } else {
            // The exception is created only to log a stack trace; it is never thrown.
            Log.getLog(From111To112.class).e("error", new ExternalStorageUnavailableException());
        }
    }

}
