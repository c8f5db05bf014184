/*
 * Prefetches mail bodies in three chained stages within one group. FindMissingBodies runs first
 * and lists the requested ids with no stored content row for the account. Its result adds one
 * transport load command per listed id. Each load that succeeds with a MailMessageContent then
 * adds a StoreMailContent, which replaces any stored content and attachments in one transaction
 * and sets the message's has-content column.
 */
package ru.pelraro.mailbox.cmd.prefetch;

import android.content.Context;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Loads and stores the bodies of the given mails that have none stored yet.
 */
public class MessageBodiesPrefetchCommand extends PrefetchCommand {

    private final FindMissingBodies mFind;

    public MessageBodiesPrefetchCommand(Context context, MailboxContext mailboxContext, List<String> messageIds) {
        super(context, mailboxContext);
        // The profile login is the account used both to filter stored rows and, later, to stamp
        // stored content.
        mFind = new FindMissingBodies(context, new Ids(mailboxContext.getProfile().getLogin(), messageIds));
        addCommand(mFind);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only the find step's result is read as an id list, and only when DatabaseCommand2
        // reports it OK. A failed find adds no loads.
        if (command == mFind && DatabaseCommand2.statusOK(result)) {
            // The response object is the list FindMissingBodies builds, hence the unchecked cast.
            // An empty list adds nothing and the group finishes.
            for (String id : (List<String>) ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj()) {
                addCommand(getMailboxContext().getTransport().createLoadMessageContentCommand(getContext(), getMailboxContext(),
                        id, RequestInitiator.BACKGROUND));
            }
        } else if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() instanceof MailMessageContent) {
            // The store is queued as a further step, so storing runs after the load finished.
            addCommand(new StoreMailContent(getContext(), (MailMessageContent) ((CommandStatus.OK<?>) result).getData(),
                    getMailboxContext().getProfile().getLogin()));
        }
        return result;
    }

    /**
     * The account and the requested message ids, passed together as the find command's single
     * parameter.
     */
    static class Ids {
        final String mAccount;
        final List<String> mMessageIds;

        Ids(String account, List<String> messageIds) {
            mAccount = account;
            mMessageIds = messageIds;
        }
    }

    /**
     * Of the given mails, those whose body is not stored (a mail of a thread may have no stored
     * row yet); the response's object lists their ids.
     */
    static class FindMissingBodies extends DatabaseCommand2<Ids, MailMessageContent, Integer> {

        FindMissingBodies(Context context, Ids ids) {
            super(context, MailMessageContent.class, ids);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
            // Works on a copy, so the caller's id list is never modified.
            List<String> missing = new ArrayList<>(getParams().mMessageIds);
            // Only the _ID column is selected, because existence is all that matters. Rows are
            // matched by both account and id, so a body stored under another account still counts
            // as missing.
            for (MailMessageContent content : dao.queryBuilder().selectColumns(BaseColumns._ID).where()
                    .eq(MailMessageContent.COL_NAME_ACCOUNT, getParams().mAccount)
                    .and().in(BaseColumns._ID, getParams().mMessageIds).query()) {
                // Each stored row removes its id, leaving only ids without a row. For example,
                // requested [a, b, c] with a and c stored leaves [b].
                missing.remove(content.getId());
            }
            // The cast to Object chooses the response constructor that carries the list as its
            // object, which onExecuteCommand reads through getObj.
            return new AsyncDbHandler.CommonResponse<>((Object) missing);
        }
    }

    /**
     * Stores a loaded body with its attachments in place of a stored one, and marks the mail as
     * having its body.
     */
    public static class StoreMailContent extends DatabaseCommand2<MailMessageContent, MailMessageContent, Integer> {

        /**
         * Stamped onto the content and its Attach and AttachMoney rows, and used in every lookup
         * so rows of other accounts are never touched.
         */
        private final String mAccount;

        public StoreMailContent(Context context, MailMessageContent content, String account) {
            super(context, MailMessageContent.class, content);
            mAccount = account;
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(final Dao<MailMessageContent, Integer> dao) throws SQLException {
            // The whole replace runs in one transaction. If any step throws, ORMLite rolls back,
            // so no half-replaced content or orphaned attachment rows remain.
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    store(dao);
                    return null;
                }
            });
            // The response returns the content it was given, now with the account and generated id
            // set, and a count of 1.
            return new AsyncDbHandler.CommonResponse<>(getParams(), 1);
        }

        private void store(Dao<MailMessageContent, Integer> dao) throws SQLException {
            MailMessageContent content = getParams();
            // Set before the lookup and the write, so the stored row belongs to mAccount whatever
            // the loaded object held.
            content.setAccount(mAccount);
            MailMessageContent stored = dao.queryBuilder().where().eq(BaseColumns._ID, content.getId())
                    .and().eq(MailMessageContent.COL_NAME_ACCOUNT, mAccount).queryForFirst();
            // An existing row is updated in place, but its old attachment rows of all five kinds
            // are deleted first. Without this, every refresh of the same mail would add another
            // set of attachments.
            if (stored != null) {
                delete(Attach.class, stored.getAttaches());
                delete(AttachLink.class, stored.getAttachLinksList());
                delete(AttachCloud.class, stored.getAttachClouds());
                delete(AttachCloudStock.class, stored.getAttachCloudStocks());
                delete(AttachMoney.class, stored.getAttachMoney());
                // Taking over the stored row's generated id makes update rewrite that row instead
                // of one keyed by the new object's unset id.
                content.setGeneratedId(stored.getGeneratedId());
                dao.update(content);
            } else {
                dao.create(content);
            }
            // Links are set after create or update, so every attachment refers to the content's
            // final generated id. Only Attach and AttachMoney carry an account column that needs
            // setting.
            for (Attach attach : nonNull(content.getAttaches())) {
                attach.setMessageContent(content);
                attach.setAccountName(mAccount);
            }
            for (AttachLink link : nonNull(content.getAttachLinksList())) {
                link.setMessageContent(content);
            }
            for (AttachCloud cloud : nonNull(content.getAttachClouds())) {
                cloud.setMessageContent(content);
            }
            for (AttachCloudStock stock : nonNull(content.getAttachCloudStocks())) {
                stock.setMessageContent(content);
            }
            for (AttachMoney money : nonNull(content.getAttachMoney())) {
                money.setMessageContent(content);
                money.setAccount(mAccount);
            }
            create(Attach.class, content.getAttaches());
            create(AttachLink.class, content.getAttachLinksList());
            create(AttachCloud.class, content.getAttachClouds());
            create(AttachCloudStock.class, content.getAttachCloudStocks());
            create(AttachMoney.class, content.getAttachMoney());
            // The MailMessage row with the same id and account is flagged as having content. If no
            // such row exists, the update changes nothing.
            @SuppressWarnings("unchecked")
            Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
            UpdateBuilder<MailMessage, Integer> update = messageDao.updateBuilder();
            update.updateColumnValue(MailMessage.COL_NAME_HAS_CONTENT, true);
            update.where().eq(BaseColumns._ID, content.getId()).and().eq(MailMessage.COL_NAME_ACCOUNT, mAccount);
            update.update();
        }

        @SuppressWarnings("unchecked")
        private <E> void delete(Class<E> type, Collection<E> rows) throws SQLException {
            // A null or empty collection skips the DAO call.
            if (rows != null && !rows.isEmpty()) {
                ((Dao<E, Object>) getDao(type)).delete(rows);
            }
        }

        /**
         * Row by row: a collection create runs as a batch, and a batch nested in this transaction
         * leaves a transaction open on Android (its save point is never ended), which locks the
         * database for every other thread.
         */
        @SuppressWarnings("unchecked")
        private <E> void create(Class<E> type, Collection<E> rows) throws SQLException {
            for (E row : nonNull(rows)) {
                ((Dao<E, Object>) getDao(type)).create(row);
            }
        }

        /**
         * Returns a new empty list for null, so loops and creates treat a missing collection as
         * having no rows.
         */
        private static <E> Collection<E> nonNull(Collection<E> rows) {
            return rows == null ? new ArrayList<E>() : rows;
        }
    }
}
