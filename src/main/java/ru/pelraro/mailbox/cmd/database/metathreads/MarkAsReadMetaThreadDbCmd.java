/*
 * Marks the listed folders as read through the base mass operation. It sets is_new to false on
 * every message in them and rewrites changes for messages above each folder's cutoff id. It zeroes
 * the unread counters on meta-threads, folders and thread representations, and writes mark_time.
 * It leaves messages_count and msg_count unchanged.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

public class MarkAsReadMetaThreadDbCmd extends BaseMetaThreadsMassOperationDbCmd {
    public MarkAsReadMetaThreadDbCmd(Context context, ThreadSnapshot params) {
        super(context, params);
    }

    /**
     * Empty: the base class already zeroes unread_count and new_emails_count, and nothing else
     * changes here.
     */
    @Override
    protected void applyMetaThreadCounters(UpdateBuilder<MetaThread, Integer> builder) throws SQLException {
    }

    @Override
    protected void setFolderChangeTime(UpdateBuilder<MailBoxFolder, Long> updateBuilder, long time) throws SQLException {
        updateBuilder.updateColumnValue("mark_time", time);
    }

    @Override
    protected void applyMessageChanges(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException {
        // The expression comes from the inherited bitmaskExpression with arguments 0 and true, and
        // applies per row over the current changes value.
        final String expression = bitmaskExpression("changes", 0, true);
        updateBuilder.updateColumnExpression("changes", expression);
    }

    @Override
    protected void applyMessageFlags(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException {
        updateBuilder.updateColumnValue("is_new", false);
    }

    @Override
    protected void applyFolderCounters(UpdateBuilder<MailBoxFolder, Integer> builder) throws SQLException {
        // msg_count is left alone because the messages stay in the folder.
        builder.updateColumnValue("unread_count", 0);

        builder.updateColumnValue("messages_last_modified", 1);
        builder.updateColumnValue("threads_last_modified", 1);
    }

    @Override
    protected void applyThreadCounters(UpdateBuilder<MailThreadRepresentation, Integer> builder) throws SQLException {
        builder.updateColumnValue("length_unread", 0);
    }
}
