/*
 * Maps each mail operation to a command object for the legacy server API. Apart from logout, no
 * method runs anything: callers execute the commands they get back. Message operations wrap the
 * mailbox context and the uid array in shared parameter types, and list loads wrap LoadMailsParams
 * together with the request initiator. Only the send and search commands receive getVersion(), so
 * a subclass that overrides it changes those two commands and leaves the rest as they are.
 */
package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.SyncUnsubscribeMessageRequest;
import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.cmd.server.ClearFolderCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.FolderItemsParams;
import ru.pelraro.mailbox.cmd.server.LoadAttachCommand;
import ru.pelraro.mailbox.cmd.server.LoadFoldersCommand;
import ru.pelraro.mailbox.cmd.server.LoadMessageContentCommand;
import ru.pelraro.mailbox.cmd.server.LoadMessagesCommand;
import ru.pelraro.mailbox.cmd.server.LoadPreviewCommand;
import ru.pelraro.mailbox.cmd.server.LoadThreadsCommand;
import ru.pelraro.mailbox.cmd.server.LogoutCommand;
import ru.pelraro.mailbox.cmd.server.MarkNoSpamCommand;
import ru.pelraro.mailbox.cmd.server.MarkSpamCommand;
import ru.pelraro.mailbox.cmd.server.MessagesParams;
import ru.pelraro.mailbox.cmd.server.MoveMessagesCommand;
import ru.pelraro.mailbox.cmd.server.PreviewDownloadCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SearchCommand;
import ru.pelraro.mailbox.cmd.server.SendMessageRequestCommand;
import ru.pelraro.mailbox.cmd.server.ServerApi;
import ru.pelraro.mailbox.cmd.server.SyncChangesCommand;
import ru.pelraro.mailbox.cmd.server.UnsubscribeCommand;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;

/**
 * The transport of the mail server's old API: lists come as positional arrays. Every method
 * builds a command for the caller to run.
 */
public class LegacyHttpTransport implements HttpTransport {

    /**
     * Read only by createSendCommand and createSearchCommand; the other commands are built without
     * a version.
     */
    protected ServerApi.Version getVersion() {
        return ServerApi.Version.LEGACY;
    }

    /**
     * Server message ids are decimal numbers.
     */
    @Override
    public boolean isValidMessageId(String id) {
        // A null or empty id fails at once; otherwise every character must be a digit, so "12345"
        // passes while "12a" and "-5" do not.
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMarkSpamCommand(Context context, MailboxContext mailbox, String[] uids) {
        // MarkSpam, MarkNoSpam and Unsubscribe share MessagesParams, which holds the mailbox and
        // the uid array passed through unchanged.
        return new MarkSpamCommand(context, new MessagesParams(mailbox, uids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMarkNoSpamCommand(Context context, MailboxContext mailbox, String[] uids) {
        return new MarkNoSpamCommand(context, new MessagesParams(mailbox, uids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveCommand(Context context, MailboxContext mailbox, MailBoxFolder folder, String[] uids) {
        // Only the folder's id reaches the command, and getId is called here, so folder must not
        // be null.
        return new MoveMessagesCommand(context, new MoveMessagesCommand.Params(mailbox, uids, folder.getId()));
    }

    @Override
    public Command<?, ?> createLoadMessagesRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        // The message and thread factories build the same FolderItemsParams and differ only in the
        // command class.
        return new LoadMessagesCommand(context, new FolderItemsParams(loadParams, requestInitiator));
    }

    @Override
    public Command<?, ?> createLoadThreadsRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        return new LoadThreadsCommand(context, new FolderItemsParams(loadParams, requestInitiator));
    }

    @Override
    public Command<?, ?> createLoadMessageContentCommand(Context context, MailboxContext mailbox, String mailId, RequestInitiator requestInitiator) {
        return new LoadMessageContentCommand(context, new LoadMessageContentCommand.Params(mailbox, mailId, requestInitiator));
    }

    @Override
    public Command<?, ?> createClearFolderCommand(Context context, MailboxContext mailbox, long folderId) {
        return new ClearFolderCommand(context, new ClearFolderCommand.Params(mailbox, folderId));
    }

    @Override
    public Command<?, ?> createLoadAttachCmd(Context context, MailboxContext mailbox, String mailId, String attachId,
                                             AttachInformation info, CommandCallback2<MailCommandResult.LoadProgress> callback) {
        // The callback is passed into the command and is typed for load progress.
        return new LoadAttachCommand(context, new LoadAttachCommand.Params(mailbox, mailId, attachId, info), callback);
    }

    @Override
    public SendMessageCommand createSendCommand(Context context, MailboxContext mailbox, SendMessageParams sendMessageParams,
                                                CommandCallback2<AttachmentCommandResult.AttachmentProgress> callback) {
        // The send command is the only factory product that gets a callback, here for attachment
        // progress, and it also gets this transport's version.
        return new SendMessageRequestCommand(context, mailbox, sendMessageParams, callback, getVersion());
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext mailbox, String[] uids) {
        return new UnsubscribeCommand(context, new MessagesParams(mailbox, uids));
    }

    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        return new LoadFoldersCommand(context, mailboxContext);
    }

    /**
     * One command per kind of offline message change: read state, flag, spam, move, unsubscribe.
     */
    @Override
    public List<Command<?, ?>> createSyncChangesCommands(Context context, MailboxContext mailbox, boolean skipMessagesSync) {
        List<Command<?, ?>> commands = new ArrayList<>();
        // When skipMessagesSync is set, the result is an empty list and never null, so callers can
        // loop over it without a check.
        if (!skipMessagesSync) {
            // One SyncChangesCommand per change bit, always in this order: unread, flagged, spam,
            // move; the unsubscribe request comes last.
            commands.add(new SyncChangesCommand(context, mailbox, SyncChangesCommand.BIT_UNREAD));
            commands.add(new SyncChangesCommand(context, mailbox, SyncChangesCommand.BIT_FLAGGED));
            commands.add(new SyncChangesCommand(context, mailbox, SyncChangesCommand.BIT_SPAM));
            commands.add(new SyncChangesCommand(context, mailbox, SyncChangesCommand.BIT_MOVE));
            commands.add(new SyncUnsubscribeMessageRequest(context, mailbox, true));
        }
        return commands;
    }

    /**
     * The first page holds firstLoadCount messages, later pages requestCount.
     */
    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailbox, int folderId, int firstLoadCount,
                                             int requestCount, int offset, MailboxSearch search) {
        // Offset 0 means the first page. With firstLoadCount 30 and requestCount 50, offset 0 asks
        // for 30 messages and offset 30 asks for 50.
        int limit = offset == 0 ? firstLoadCount : requestCount;
        return new SearchCommand(context, new SearchCommand.Params(mailbox, search, folderId, offset, limit), getVersion());
    }

    @Override
    public LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailbox, ImageParameters params, OutputStream resultStream) {
        // Only the URL is taken from params; resultStream is handed to the command as its output.
        return new PreviewDownloadCommand(resultStream, context, new LoadPreviewCommand.Params(mailbox, params.getUrl()));
    }

    /**
     * Ends the session on the server in the background and drops it on the device.
     */
    @Override
    public boolean logout(Context context, Account account) {
        // The mailbox context is built from the account here, and the command is executed at once
        // on the context's request arbiter instead of being returned.
        new LogoutCommand(context, BaseMailboxContext.from(account, context)).execute(RequestArbiter.fromContext(context));
        // True is returned whatever the logout command's outcome, because its result is never
        // observed here.
        return true;
    }
}
