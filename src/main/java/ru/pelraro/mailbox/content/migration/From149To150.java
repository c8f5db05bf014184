/*
 * Drops the sessions table, then creates one single-column index for each INDICES entry, in array
 * order. A DbIndex holds an index name, table and column, and turns them into a CREATE INDEX
 * statement when create is called.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From149To150 implements Migration {

    /**
     * Index names must be unique in the database, and each listed table and column must already
     * exist when migrate runs. banners_content_location_index is created again in From153To154
     * after its table is dropped.
     */
    static final DbIndex[] INDICES = new DbIndex[]{
            new DbIndex("push_filter_action_index", "filter_action", "item_id"),
            new DbIndex("push_filter_index", "push_filter_item", "account"),
            new DbIndex("attach_message_id_index", "mails_attachments", "mMessageContent_id"),
            new DbIndex("attach_cloud_message_content_index", "mails_cloud_attachments", "messageContent"),
            new DbIndex("attach_link_message_id_index", "mais_attachlinks", "messageContent_id"),
            new DbIndex("attach_persist_info_send_params_index", "attach_persist_info", "send_params_id"),
            new DbIndex("filter_index", "filters_table", "account"),
            new DbIndex("filter_condition_index", "filter_conditions_table", "filter_id"),
            new DbIndex("mailbox_folder_account_index", "folder", "account"),
            new DbIndex("mail_message_account_index", "mail_message", "account"),
            new DbIndex("mail_message_content_id_index", "mail_message_content", "_id"),
            new DbIndex("mail_thread_id_index", "mail_thread", "id"),
            new DbIndex("mail_thread_representation_thread_index", "mail_thread_representation", "mail_thread"),
            new DbIndex("removed_attached_file_send_params_id_index", "removed_attached_file_indexes", "send_params_id"),
            new DbIndex("send_message_persist_account_index", "send_message_persist_parameters", "account"),
            new DbIndex("new_mail_push_message_id_index", "notification", "message_id"),
            new DbIndex("banners_content_location_index", "advertising_content", "location"),
            new DbIndex("interstitial_location_index", "interstitial", "location"),
            new DbIndex("mailbox_profile_id_index", "accounts", "_id")
    };

    @Override
    public void migrate(final SQLiteDatabase db) throws SQLException {
        // There is no IF EXISTS, so this step throws if sessions is absent, and it runs before any
        // index is made.
        db.execSQL("DROP TABLE sessions;");
        for (DbIndex index : INDICES) {
            index.create(db);
        }
    }

    static class DbIndex {
        final String mName, mTableName, mColumn;

        DbIndex(String name, String tableName, String column) {
            mName = name;
            mTableName = tableName;
            mColumn = column;
        }

        void create(final SQLiteDatabase db) {
            // There is no IF NOT EXISTS, so an existing index of the same name makes execSQL
            // throw; e.g. CREATE INDEX `filter_index` ON `filters_table` (`account`).
            db.execSQL("CREATE INDEX `" + mName + "` ON `" + mTableName + "` (`" + mColumn + "`)");
        }
    }
}
