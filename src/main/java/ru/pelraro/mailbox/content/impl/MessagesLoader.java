/*
 * Builds the loaders the entity layer uses to read a folder's messages: one that returns headers
 * straight from the local cache, one that refreshes the folder from the server and one that pages
 * in more messages. In each case the query parameter is a folder id, and the same id goes to the
 * folder access check and to the total-count lookup. The refresh and get-more loaders share one
 * shape. Each pairs a server sync command with a local LoadMails database command and logs an
 * analytics event when the sync command is built. They differ only in the event value and in what
 * they do after a sync completes.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.database.LoadMails;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MessagesLoader", logLevel = Level.D)
class MessagesLoader extends BaseEntityManager<MailMessage, Long> {

	private static final Log LOG = Log.getLog(MessagesLoader.class);

	/**
	 * Application context taken from the data manager; it is handed to every loader, to the push
	 * filter key and to each LoadMails command.
	 */
	private Context mContext;

	MessagesLoader(CommonDataManager mailDataManager) {
		super(mailDataManager);
		mContext = mailDataManager.getApplicationContext();
	}

	@Override
	public EntityManager.EntityLoader<List<MailMessage>, ?> getFromCache(final Long queryParam) throws AccessibilityException {
		// Registers a pending access check for the folder, then returns at most mLimit cached
		// headers for that folder id.
		return new FromCacheLoader<Long, MailMessage, FromCacheLoader<Long, MailMessage, ?>>(mContext, getDataManager(), queryParam) {
			@Override
			protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
				return pendingAccessChecker.addPendingFolderAccessCheck(queryParam);
			}

			@Override
			protected List<MailMessage> loadInternal() {
				return mManager.getCache().getMailHeadersCache().getAll(mQueryParam, mLimit);
			}
		};
	}

	@Override
	public EntityManager.EntityLoader<Void, ?> refresh(final Long queryParam) {
		return new RefreshLoader<Long, MailMessage>(mContext, getDataManager(), queryParam) {
			@Override
			protected int countOfInternal() {
				return MessagesLoader.this.getTotalCount(getAccessCallBackHolder(), mQueryParam);
			}

			@Override
			void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> cmd) {
				getDataManager().prefetchOnCheckNew(params.getContainerId());
			}

			@Override
			@Analytics
			ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> param, RequestInitiator initiator) {
				SyncMailsCommand syncCmd = PushFilterKey.from(MessagesLoader.this.mContext).withInitiator(initiator).createSyncCommand(param);
				Context ctx = getContext();
				Map<String, String> eventParams = new LinkedHashMap<>();

				eventParams.put("Event", String.valueOf("ServerRequest_Update"));
				if (!(ctx instanceof AnalyticsExempt)) {
					AnalyticsTracker.from(ctx).logEvent("MessageList_Event", eventParams);
				}
				return syncCmd;
			}

			@Override
			DatabaseCommand2<LoadMailsParams<Long>, MailMessage, Integer> createLocalCmd(LoadMailsParams<Long> param) {
				return new LoadMails(MessagesLoader.this.mContext, param);
			}

			@Override
			protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
				return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam);
			}
		};
	}

	@Override
	public EntityManager.EntityLoader<Void, ?> getMore(final Long queryParam, int itemCount) {
		return new GetMoreLoader<Long, MailMessage>(mContext, getDataManager(), queryParam, itemCount) {
			@Override
			protected int countOfInternal() {
				return MessagesLoader.this.getTotalCount(getAccessCallBackHolder(), mQueryParam);
			}

			@Override
			void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> cmd) {
				getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
			}

			@Override
			@Analytics
			ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> param, RequestInitiator initiator) {
				SyncMailsCommand syncCmd = PushFilterKey.from(MessagesLoader.this.mContext).withInitiator(initiator).createSyncCommand(param);
				Context ctx = getContext();
				Map<String, String> eventParams = new LinkedHashMap<>();

				// Same event name as refresh; only the GetMore value tells the two requests apart.
				eventParams.put("Event", String.valueOf("ServerRequest_GetMore"));
				if (!(ctx instanceof AnalyticsExempt)) {
					AnalyticsTracker.from(ctx).logEvent("MessageList_Event", eventParams);
				}
				return syncCmd;
			}

			@Override
			DatabaseCommand2<LoadMailsParams<Long>, MailMessage, Integer> createLocalCmd(LoadMailsParams<Long> param) {
				return new LoadMails(MessagesLoader.this.mContext, param);
			}

			@Override
			protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
				return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam);
			}
		};
	}

	/**
	 * The folder lookup goes through the caller's access callback holder. A missing folder yields
	 * -1, which can never be a real count and so differs from an empty folder's 0.
	 */
	private int getTotalCount(AccessCallBackHolder accessCallBackHolder, Long folderId) {
		MailBoxFolder folder = getDataManager().getFolder(accessCallBackHolder, folderId);
		return folder == null ? -1 : folder.getMessagesCount();
	}

}
