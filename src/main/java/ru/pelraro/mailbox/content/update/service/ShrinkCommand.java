/*
 * Runs a storage clean-up in fixed order when the repository configuration allows it: shrinks the
 * database, reads the logins of accounts still stored, then trims attachment files, image
 * parameters and per-account image caches to those accounts. Each step starts a sub-command on the
 * request arbiter and blocks on its future, so steps never overlap. An interruption is logged and
 * the next step still runs, while a sub-command failure is rethrown unchecked and skips the
 * remaining steps. A normal return yields an OK status whether shrinking ran or was declined.
 */
package ru.pelraro.mailbox.content.update.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.AbstractRepository;
import ru.pelraro.AttachFileCache;
import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ShrinkDbCommand;
import ru.pelraro.mailbox.cmd.ShrinkFilesCommand;
import ru.pelraro.mailbox.cmd.images.ClearImageParamsCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.update.TransferImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ShrinkCommand")
public class ShrinkCommand extends Command<Void, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(ShrinkCommand.class);

    private final Context mContext;

    public ShrinkCommand(Context context) {
        // No parameters are needed, so the base command gets null.
        super(null);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getCommandGroupExecutor();
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        if (isShrinkEnabled()) {
            shrink();
        } else {
            logShrinkDeclined(mContext);
        }
        // OK is returned whether or not shrinking ran; a declined run shows up only in the log and
        // analytics.
        return new CommandStatus.OK<>();
    }

    private boolean isShrinkEnabled() {
        return Locator.from(mContext).locate(AbstractRepository.class).getConfiguration().isShrinkEnabled();
    }

    @Analytics
    private void logShrinkDeclined(Context context) {
        LOG.i("Shrink start declined. Prohibited by configuration.");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The event carries an empty parameter map and is skipped for contexts marked
        // AnalyticsExempt.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ShrinkDeclined_Event", params);
        }
    }

    private void shrink() {
        shrinkDb();
        // Accounts are read after shrinkDb, so the list reflects the database after it was shrunk;
        // an empty list still lets the later steps run.
        List<String> accountsRemain = getAccountsRemain();
        shrinkAccountsFiles(accountsRemain);
        shrinkImageParamsDb(accountsRemain);
    }

    private void shrinkDb() {
        LOG.i("Shrink db started");
        RequestArbiter arbiter = RequestArbiter.fromContext(mContext);
        Command<?, ?> dbShrinkCommand = createShrinkCommand(mContext);
        try {
            dbShrinkCommand.execute(arbiter).get();
            // Observers of the profile URI are told to reload only after the shrink succeeds; an
            // interruption or failure skips this.
            CommonDataManager.from(mContext).postResourceInvalidated(MailboxProfile.getContentUri());
        } catch (InterruptedException e) {
            LOG.w("Shrink db interrupted", e);
        } catch (ExecutionException e) {
            // A failure inside the sub-command propagates unchecked, aborting the files and image
            // steps that follow in shrink.
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink db finished");
        }
    }

    private Command<?, ?> createShrinkCommand(Context context) {
        // The helper returned for this name must be a SqliteHelper, or the cast throws.
        SqliteHelper sqliteHelper = (SqliteHelper) MailContentProvider.getDataBaseHelper(context, "com.my.mailbox.content");
        TransferImpl transfer = new TransferImpl(SqliteHelper.getEntities());
        DatabaseCommand.DatabaseCommandParams commandParams = new DatabaseCommand.DatabaseCommandParams(sqliteHelper, transfer);
        return new ShrinkDbCommand(context, commandParams);
    }

    private List<String> getAccountsRemain() {
        List<String> accounts = new ArrayList<>();
        for (MailboxProfile profile : CommonDataManager.from(mContext).getAccountsFromDB()) {
            accounts.add(profile.getLogin());
        }
        return accounts;
    }

    private void shrinkAccountsFiles(List<String> remainAccounts) {
        // The request is prepared from the remaining logins before the command runs; the resulting
        // status is only logged, not checked.
        AttachFileCache.ShrinkFilesRequest request = AttachFileCache.from(mContext).getShrinkRequest(remainAccounts);
        LOG.i("Shrink files started");
        try {
            ShrinkFilesCommand command = new ShrinkFilesCommand(mContext, request);
            CommandStatus status = (CommandStatus) command.execute(RequestArbiter.fromContext(mContext)).get();
            LOG.i("Shrink finished with result " + status);
        } catch (InterruptedException e) {
            LOG.w("Shrink files interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink files finished");
        }
    }

    private void shrinkImageParamsDb(List<String> remainAccounts) {
        LOG.i("Shrink image params db started");
        try {
            RequestArbiter arbiter = RequestArbiter.fromContext(mContext);
            // Parameters are cleared first for the remaining accounts, then each account's cache
            // clear runs one after another; an interruption mid-loop leaves later accounts
            // uncleared.
            new ClearImageParamsCommand(mContext, remainAccounts).execute(arbiter).get();
            ImageLoaderRepository repository = ImageLoaderRepository.from(mContext);
            for (String account : remainAccounts) {
                repository.getCache(account).createClearCommand(mContext).execute(arbiter).get();
            }
        } catch (InterruptedException e) {
            LOG.w("Shrink image params db interrupted", e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            LOG.i("Shrink image params db finished");
        }
    }
}
