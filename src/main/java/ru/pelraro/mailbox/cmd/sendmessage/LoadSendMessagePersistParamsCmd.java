/*
 * Base for commands that load one send-parameter row through ChunkedColumnLoader. loadWhere gives
 * the loader the table name, the four body columns as ColumnMapping entries, the list of ordinary
 * columns and a caller's Where clause, and returns the result of queryFirst. Subclasses build the
 * Where and call loadWhere from request. Body columns are kept apart from the ordinary ones and
 * are set on the entity through each mapping's setToContent.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.ChunkedColumnLoader;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public abstract class LoadSendMessagePersistParamsCmd<Params> extends DatabaseCommand2<Params, SendMessagePersistParamsImpl, Long> {

    public LoadSendMessagePersistParamsCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    /**
     * The Where is passed on unchanged, so the caller decides both filtering and ordering;
     * SelectFirstSendMessagePersistParamsCmd, for example, passes one ordered by ascending id.
     */
    public SendMessagePersistParamsImpl loadWhere(Dao<SendMessagePersistParamsImpl, Long> dao, Where<SendMessagePersistParamsImpl, Long> where) throws SQLException {
        return new ChunkedColumnLoader<>(dao, "send_message_persist_parameters",
                Arrays.asList(BodyColumn.values()), getColumnNames(), where).queryFirst();
    }

    /**
     * Ordinary columns read alongside the body columns; the four body columns are not in this
     * list. A new table column is loaded only if it is listed here or mapped in BodyColumn.
     */
    private List<String> getColumnNames() {
        return Arrays.asList("id", "generated_param_id", "bundle_message_id", "sending_mode_message_id",
                "subject", "cc", "bcc", "to", "has_inline_attaches", "from", "send_message_type", "send_message_reason", "attachments",
                "removed_attache_indexes", "money_attaches", "account", "state", "sending_error_message", "_id_error_status", "send_date",
                "linked_attach_meta", "linked_cc", "linked_bcc", "linked_date", "linked_from", "linked_from_short", "html_body_factory",
                "linked_to", "linked_subj", "transaction_category");
    }

    /**
     * Each constant pairs a body column name with the setter that stores its text on the entity,
     * so adding a body column means adding a constant here.
     */
    private enum BodyColumn implements ChunkedColumnLoader.ColumnMapping<SendMessagePersistParamsImpl> {
        HTML("message_body_html") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String columnValue) {
                content.setMessageBodyHtml(columnValue);
            }
        },
        PLAIN_TEXT("message_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String columnValue) {
                content.setMessageBodyPlain(columnValue);
            }
        },
        LINKED_HTML_BODY("linked_html_body") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String columnValue) {
                content.setLinkedHtmlBody(columnValue);
            }
        },
        LINKED_HTML_BODY_PLAIN("linked_html_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String columnValue) {
                content.setLinkedHtmlBodyPlain(columnValue);
            }
        };

        /**
         * Column name given by the constant's constructor and reported through getColumnName.
         */
        private String mColumnName;

        private BodyColumn(String columnName) {
            this.mColumnName = columnName;
        }

        @Override
        public String getColumnName() {
            return mColumnName;
        }
    }
}
