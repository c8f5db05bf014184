/*
 * Pushes one kind of offline message change to the server as a command group. It starts with a
 * database select of the messages whose change bit is set. When that result arrives,
 * onExecuteCommand groups the messages by the value to send and queues one server command per
 * group, remembering each command's ids and group key. Each OK reply queues a database command
 * that clears the bit for those ids, given the column and value that were sent. The first non-OK
 * server result becomes the group's result, and onExecutionComplete fills in OK otherwise.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.mailbox.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends to the server one kind of change the user made to messages offline: it selects the
 * messages whose local-change bit is set, sends the change for groups of them, and clears the bit
 * of each group the server took. The result is OK, or the first failure.
 */
public class SyncChangesCommand extends MailboxCommandGroup {

    /**
     * In groupChanges and createServerCommand, every bit other than BIT_UNREAD, BIT_FLAGGED and
     * BIT_SPAM follows the folder-move path of BIT_MOVE.
     */
    public static final int BIT_UNREAD = 0;
    public static final int BIT_FLAGGED = 1;
    public static final int BIT_SPAM = 2;
    public static final int BIT_MOVE = 4;

    private final int mBit;
    /**
     * Maps each server command to the ids it sent. A containsKey hit is what tells a server result
     * apart from the database commands the group also runs.
     */
    private final Map<Command<?, ?>, String[]> mSent = new HashMap<>();
    /**
     * Maps each server command to its group key, which is needed after the reply to rebuild the
     * value that was sent.
     */
    private final Map<Command<?, ?>, String> mSentKeys = new HashMap<>();
    /**
     * Set by the first CommonResponse, so only the select's result is expanded into server
     * commands; any later CommonResponse is not expanded again.
     */
    private boolean mSelected;

    public SyncChangesCommand(Context context, MailboxContext mailboxContext, int bit) {
        super(context, mailboxContext);
        mBit = bit;
        // The select must be the first command, because every other command is queued from its
        // result.
        addCommand(new SelectChangedMailsCommand(context, new SelectChangedMailsCommand.Params(mailboxContext, bit)));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        // The base class runs the command first; the branches below only react to the result it
        // returns.
        R result = super.onExecuteCommand(command, context);
        if (!mSelected && result instanceof AsyncDbHandler.CommonResponse) {
            mSelected = true;
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            // A failed select, or one with a null list, queues no server commands.
            if (!response.isFailed() && response.getList() != null) {
                for (Map.Entry<String, List<String>> group : groupChanges(response.getList()).entrySet()) {
                    // The same array goes into mSent, so the later flag command receives exactly
                    // the ids that were sent.
                    String[] ids = group.getValue().toArray(new String[0]);
                    Command<?, ?> serverCommand = createServerCommand(group.getKey(), ids);
                    mSent.put(serverCommand, ids);
                    mSentKeys.put(serverCommand, group.getKey());
                    addCommand(serverCommand);
                }
            }
        } else if (mSent.containsKey(command)) {
            if (result instanceof CommandStatus.OK) {
                // Passes the bit, the sent ids and the column and value that were sent; for
                // example, an unread group keyed "true" passes COL_NAME_UNREAD and Boolean TRUE.
                addCommand(new SetMessagesFlagCommand(getContext(), SetMessagesFlagCommand.FlagParams.create(
                        getMailboxContext(), mBit, mSent.get(command), getSentColumn(), getSentValue(mSentKeys.get(command)))));
            } else if (getResult() == null) {
                setResult(result != null ? result : new CommandStatus.ERROR<>());
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // Runs when no server command has set a failure, so the group then reports OK.
        if (getResult() == null) {
            setResult(new CommandStatus.OK<>());
        }
    }

    /**
     * Groups the changed messages by the request that sends their change: the new flag value, the
     * folder they were moved to, or spam / not spam.
     */
    private Map<String, List<String>> groupChanges(List<?> messages) {
        // The LinkedHashMap keeps groups in the order their first message appears, so server
        // commands follow the select's order. For BIT_UNREAD, messages a (unread), b (read) and c
        // (unread) give {"true": [a, c], "false": [b]}.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Object item : messages) {
            // Every item of the select's list is cast to MailMessage.
            MailMessage message = (MailMessage) item;
            String key;
            if (mBit == BIT_UNREAD) {
                key = String.valueOf(message.isUnread());
            } else if (mBit == BIT_FLAGGED) {
                key = String.valueOf(message.isFlagged());
            } else if (mBit == BIT_SPAM) {
                // The spam key is "true" when the message now sits in the spam folder and "false"
                // otherwise; createServerCommand maps these to MarkSpamCommand and
                // MarkNoSpamCommand.
                key = String.valueOf(message.getFolderId() == MailBoxFolder.FOLDER_ID_SPAM);
            } else {
                // Move groups are keyed by the folder id as a decimal string, which Long.parseLong
                // and Long.valueOf turn back into a number later.
                key = String.valueOf(message.getFolderId());
            }
            List<String> ids = groups.get(key);
            if (ids == null) {
                ids = new ArrayList<>();
                groups.put(key, ids);
            }
            ids.add(message.getId());
        }
        return groups;
    }

    /**
     * The column whose value was sent: a mail the user changed again while it was sent keeps its
     * bit. Spam / not spam is sent as it is.
     */
    private String getSentColumn() {
        switch (mBit) {
            case BIT_UNREAD:
                return MailMessage.COL_NAME_UNREAD;
            case BIT_FLAGGED:
                return MailMessage.COL_NAME_FLAGGED;
            case BIT_MOVE:
                return MailMessage.COL_NAME_FOLDER;
            default:
                return null;
        }
    }

    private Object getSentValue(String key) {
        // Rebuilds the sent value from the group key: a Long folder id for moves, otherwise a
        // Boolean, so "false" gives FALSE.
        return mBit == BIT_MOVE ? (Object) Long.valueOf(key) : (Object) Boolean.valueOf(key);
    }

    /**
     * Builds one server request per group from its key. The key is the flag value for unread and
     * flagged, spam or not spam for BIT_SPAM, and the target folder for any other bit.
     */
    private Command<?, ?> createServerCommand(String key, String[] ids) {
        MailboxContext mailbox = getMailboxContext();
        switch (mBit) {
            case BIT_UNREAD:
                return new MarkMessagesCommand(getContext(), new MarkMessagesCommand.Params(mailbox, ids,
                        MarkMessagesCommand.FLAG_UNREAD, Boolean.parseBoolean(key)));
            case BIT_FLAGGED:
                return new MarkMessagesCommand(getContext(), new MarkMessagesCommand.Params(mailbox, ids,
                        MarkMessagesCommand.FLAG_FLAGGED, Boolean.parseBoolean(key)));
            case BIT_SPAM:
                return Boolean.parseBoolean(key) ? new MarkSpamCommand(getContext(), new MessagesParams(mailbox, ids))
                        : new MarkNoSpamCommand(getContext(), new MessagesParams(mailbox, ids));
            default:
                return new MoveMessagesCommand(getContext(), new MoveMessagesCommand.Params(mailbox, ids, Long.parseLong(key)));
        }
    }
}
