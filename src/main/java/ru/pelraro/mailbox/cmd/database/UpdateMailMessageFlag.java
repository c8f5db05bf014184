/*
 * For each listed mail of the account, sets the unread or flagged state, sets the operation's bit
 * in the local-changes mask and updates the row. It collects per-thread and per-folder counter
 * deltas only for mails whose state actually changed. The deltas then go to the thread counters,
 * the folder counters and the account unread count through BaseThreadsAndMailsDbCmd. The response
 * counts the rows updated.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.ThreadChanges;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Marks mails read, unread, flagged or unflagged locally: the mails get the new state and the
 * local-changes bit of the mark, so a later sync sends it; thread, folder and account counters
 * follow. Every row touched is saved for undo.
 */
public class UpdateMailMessageFlag extends BaseThreadsAndMailsDbCmd<UpdateMailMessageFlag.Params, MailMessage, Integer> {

    public UpdateMailMessageFlag(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        String account = getParams().getMailboxContext().getProfile().getLogin();
        MarkOperation operation = getParams().getOperation();
        QueryBuilder<MailMessage, Integer> rows = dao.queryBuilder();
        rows.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().in(MailMessage._ID, Arrays.asList(getParams().getIds()));
        // Saved before the loop, so undo gets the pre-change rows; rows.query() below runs the
        // same query again.
        saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
        ThreadChanges changes = new ThreadChanges();
        int count = 0;
        for (MailMessage message : rows.query()) {
            boolean value = operation.getValue();
            // Setting the state to true adds 1 to its counter, and setting it to false subtracts
            // 1.
            int delta = value ? 1 : -1;
            boolean changed;
            // Bit 0 is the unread state; any other bit sets the flagged state.
            if (operation.getBit() == 0) {
                changed = message.isUnread() != value;
                message.setUnread(value);
            } else {
                changed = message.isFlagged() != value;
                message.setFlagged(value);
            }
            // The bit is set even when the state did not change, so the mark is still picked up by
            // the next sync.
            message.setLocalChangesBitmask(message.getLocalChangesBitmask() | (1 << operation.getBit()));
            count += dao.update(message);
            // Only real changes count: marking three mails unread when one already is gives two +1
            // unread deltas.
            if (changed) {
                // The third argument is nonzero only for bit 0 and the fourth only for bit 1;
                // unflagging gives the thread, the folder, 0 and -1.
                changes.changeState(message.getMailThreadId(), message.getFolderId(),
                        operation.getBit() == 0 ? delta : 0, operation.getBit() == 1 ? delta : 0);
            }
        }
        if (changes.hasThreads()) {
            applyCountersChanges(changes, account);
        }
        if (!changes.isEmpty()) {
            updateFolderCounters(changes, account);
        }
        // Runs even when nothing changed.
        updateAccountUnreadCount(account);
        return new AsyncDbHandler.CommonResponse<>(count);
    }

    public static class Params {
        private final MailboxContext mMailboxContext;
        private final MarkOperation mOperation;
        private final String[] mIds;

        public Params(MailboxContext mailboxContext, MarkOperation operation, String[] ids) {
            mMailboxContext = mailboxContext;
            mOperation = operation;
            mIds = ids;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        public MarkOperation getOperation() {
            return mOperation;
        }

        public String[] getIds() {
            return mIds;
        }
    }
}
