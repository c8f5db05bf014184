/*
 * Declares the mail transport as a set of factories that build a Command for each server operation
 * on a mailbox: marking spam or not spam, moving, unsubscribing, loading messages, threads,
 * content, folders, attachments and previews, clearing a folder, syncing changes, searching and
 * sending. It also checks message ids and logs an account out. Sync yields a list of commands,
 * while sending and preview loading have their own command types.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.Context;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadPreviewCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;

public interface Transport {
    /**
     * Spam, no-spam, move and unsubscribe all take the affected message uids as an array, and
     * their commands report a CommandStatus result.
     */
    Command<?, ? extends CommandStatus<?>> createMarkSpamCommand(Context context, MailboxContext mailbox,
                                                                                     String[] uids);
    Command<?, ? extends CommandStatus<?>> createMarkNoSpamCommand(Context context, MailboxContext mailbox,
                                                                                       String[] uids);

    Command<?, ? extends CommandStatus<?>> createMoveCommand(Context context, MailboxContext mailbox,
                                                       MailBoxFolder folder, String[] uids);
    boolean isValidMessageId(String id);

    /**
     * Messages and threads are both loaded from LoadMailsParams<Long>, with a RequestInitiator
     * passed along with the request.
     */
    Command<?, ?> createLoadMessagesRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator);
    Command<?, ?> createLoadThreadsRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator);
    Command<?, ?> createLoadMessageContentCommand(Context context, MailboxContext mailbox, String mailId, RequestInitiator requestInitiator);


    Command<?, ?> createClearFolderCommand(Context context, MailboxContext mailbox, long folderId);
    /**
     * Download progress reaches the callback as LoadProgress values, whereas createSendCommand
     * reports AttachmentProgress.
     */
    Command<?, ?> createLoadAttachCmd(Context context, MailboxContext mailbox, String mailId,
                                              String attachId, AttachInformation info,
                                              CommandCallback2<MailCommandResult.LoadProgress> callback);


    SendMessageCommand createSendCommand(Context context, MailboxContext mailbox,
                                         SendMessageParams sendMessageParams, CommandCallback2<AttachmentCommandResult.AttachmentProgress> callback);

    Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context,
                                                                                MailboxContext mailbox,
                                                                                String[] uids);
    Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext);


    /**
     * Returns several commands; when skipMessagesSync is true, message changes are left out of the
     * sync (implementations must keep this meaning of the flag).
     */
    List<Command<?, ?>> createSyncChangesCommands(Context context, MailboxContext mailbox, boolean skipMessagesSync);


    /**
     * Searches in folderId (-1: everywhere); firstLoadCount and requestCount are the page sizes of
     * the first and the following requests, offset the position to start from.
     */
    Command<?, ?> createSearchCommand(Context context, MailboxContext mailbox, int folderId, int firstLoadCount, int requestCount, int offset, MailboxSearch search);

    /**
     * The preview image is written into resultStream, shaped by params.
     */
    LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailbox, ImageParameters params, OutputStream resultStream);

    /**
     * Takes a platform Account rather than a MailboxContext, unlike the command factories.
     */
    boolean logout(Context context, Account account);
}
