/*
 * Implements the mail transport by handing each request to one of two child HTTP transports, a
 * legacy one and a Tornado one, each created on first use and reused afterwards. Most operations
 * go straight to the legacy child. Loading messages and threads picks the Tornado smart command
 * when threads are enabled for the mailbox profile, and the legacy request command otherwise.
 * Sending and searching go through ResolveTransportStrategy, which on every call checks the
 * configuration held by the located AbstractRepository and a shared preference, so a change in
 * either affects the next command built.
 */
package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.AbstractRepository;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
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
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;
import ru.pelraro.mailbox.content.Transport;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;
import ru.pelraro.utils.Locator;

public class HttpTransportComposite implements Transport {

	/**
	 * Created lazily by getLegacy and null until the first delegated call that needs it.
	 */
	private LegacyHttpTransport mLegacyHttpTransport;

	/**
	 * Created lazily by getTornado; it stays null until a thread-enabled load, or a send or search
	 * that resolves to Tornado, asks for it.
	 */
	private TornadoHttpTransport mTornadoHttpTransport;

    private LegacyHttpTransport getLegacy() {
        if (mLegacyHttpTransport == null) {
            mLegacyHttpTransport = new LegacyHttpTransport();
        }
        return mLegacyHttpTransport;
    }

    private TornadoHttpTransport getTornado() {
        if (mTornadoHttpTransport == null) {
            mTornadoHttpTransport = new TornadoHttpTransport();
        }
        return mTornadoHttpTransport;
    }

    /**
     * Message id validation is always answered by the legacy child, whatever the thread setting or
     * configuration.
     */
    @Override
    public boolean isValidMessageId(String id) {
        return getLegacy().isValidMessageId(id);
    }
    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        return getLegacy().createLoadFoldersCommand(context, mailboxContext);
    }

    @Override
    public Command<?, ?> createLoadMessagesRequestCommand(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator requestInitiator) {
        // The thread setting is read for this mailbox profile on each call, so toggling it
        // switches the next load between the Tornado smart command and the legacy request command;
        // loadMailsParams must carry a mailbox context, since its profile is read first.
        return ThreadPreferenceActivity.isThreadsEnabled(context, loadMailsParams.getMailboxContext().getProfile()) ?
                getTornado().createLoadMessagesSmartCommand(context, loadMailsParams, requestInitiator) :
                getLegacy().createLoadMessagesRequestCommand(context, loadMailsParams, requestInitiator);
    }

    @Override
    public Command<?, ?> createLoadMessageContentCommand(Context context, MailboxContext mailboxContext, String id, RequestInitiator requestInitiator) {
        return getLegacy().createLoadMessageContentCommand(context, mailboxContext, id, requestInitiator);
    }

    @Override
    public Command<?, ?> createLoadAttachCmd(Context context, MailboxContext mailboxContext, String mailId, String attachId, AttachInformation attachInformation, CommandCallback2<MailCommandResult.LoadProgress> callback) {
        return getLegacy().createLoadAttachCmd(context, mailboxContext, mailId, attachId, attachInformation, callback);
    }

    @Override
    public List<Command<?, ?>> createSyncChangesCommands(Context context, MailboxContext mailboxContext, boolean skipMessagesSync) {
        return getLegacy().createSyncChangesCommands(context, mailboxContext, skipMessagesSync);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] messageIds) {
        return getLegacy().createMoveCommand(context, mailboxContext, folder, messageIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMarkSpamCommand(Context context, MailboxContext mailboxContext, String[] messageIds) {
        return getLegacy().createMarkSpamCommand(context, mailboxContext, messageIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMarkNoSpamCommand(Context context, MailboxContext mailboxContext, String[] messageIds) {
        return getLegacy().createMarkNoSpamCommand(context, mailboxContext, messageIds);
    }

    @Override
    public Command<?, ?> createClearFolderCommand(Context context, MailboxContext mailboxContext, long folderId) {
        return getLegacy().createClearFolderCommand(context, mailboxContext, folderId);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] messageIds) {
        return getLegacy().createUnsubscribeCommand(context, mailboxContext, messageIds);
    }

    @Override
    public SendMessageCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageParams params, CommandCallback2<AttachmentCommandResult.AttachmentProgress> callback) {
        // The child is resolved anew for every send: with the MESSAGES_SEND strategy it is Tornado
        // only when the configuration lists that name, otherwise the DEFAULT rule decides.
        return resolveChildTransport(context, ResolveTransportStrategy.MESSAGES_SEND).createSendCommand(context, mailboxContext, params, callback);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailboxContext, int folderId, int firstLoadCount, int requestCount, int offset, MailboxSearch mailboxSearch) {
        // Search follows the same resolution as send, with MESSAGES_SEARCH as the requested
        // strategy.
        return resolveChildTransport(context, ResolveTransportStrategy.MESSAGES_SEARCH).createSearchCommand(context, mailboxContext, folderId, firstLoadCount, requestCount, offset, mailboxSearch);
    }

    @Override
    public LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailboxContext, ImageParameters imageParameters, OutputStream outputStream) {
        return getLegacy().createLoadPreviewCommand(context, mailboxContext, imageParameters, outputStream);
    }

    @Override
    public Command<?, ?> createLoadThreadsRequestCommand(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator requestInitiator) {
        // Same choice as for message loading, but between the threads variants of the two
        // commands.
        return ThreadPreferenceActivity.isThreadsEnabled(context, loadMailsParams.getMailboxContext().getProfile()) ?
                getTornado().createLoadThreadsSmartCommand(context, loadMailsParams, requestInitiator) :
                getLegacy().createLoadThreadsRequestCommand(context, loadMailsParams, requestInitiator);
    }

    @Override
    public boolean logout(Context context, Account account) {
        return getLegacy().logout(context, account);
    }

    /**
     * Each constant picks a child transport from the composite; get decides which constant
     * applies, so MESSAGES_SEARCH and MESSAGES_SEND are only used after the configuration has
     * enabled them.
     */
    public enum ResolveTransportStrategy {
        MESSAGES_SEARCH {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornado();
            }
        },
        MESSAGES_SEND {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornado();
            }
        },
        /**
         * Fallback for strategies that are not enabled: Tornado only when the force preference is
         * on, legacy otherwise.
         */
        DEFAULT {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return isTornadoTransportForced(context) ? composite.getTornado() : composite.getLegacy();
            }
        };

        // Falls back to DEFAULT unless the requested strategy is enabled in the new API config
        static ResolveTransportStrategy get(@Nullable Configuration configuration, ResolveTransportStrategy requestStrategy) {
            // Without a configuration no strategy can be enabled, so the fallback is used.
            if (configuration == null) {
                return DEFAULT;
            } else if(!configuration.getNewApiConfig().contains(requestStrategy.name())) {
                return DEFAULT;
            }

            // Reached only when the new API config contains the constant's exact name, for example
            // "MESSAGES_SEND".
            return requestStrategy;
        }

        /**
         * Reads the boolean "force_new_send_api" from the default shared preferences, treating a
         * missing value as false.
         */
        public static boolean isTornadoTransportForced(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_new_send_api", false);
        }

        public abstract HttpTransport resolve(Context context, HttpTransportComposite composite);

    }

    /**
     * Looks up the repository on each call and resolves through its configuration. Example: a send
     * whose configuration lacks "MESSAGES_SEND" in the new API list falls to DEFAULT, which
     * returns the legacy child unless "force_new_send_api" is true; the returned child then builds
     * the command.
     */
    private Transport resolveChildTransport(Context context, ResolveTransportStrategy requestStrategy) {
        AbstractRepository abstractRepository = Locator.from(context).locate(AbstractRepository.class);
        return ResolveTransportStrategy.get(abstractRepository.getConfiguration(), requestStrategy).resolve(context, this);
    }
}
