/*
 * Replays one offline sync task described by a Bundle of extras. onExecute calls
 * syncOfflineChanges, which requires a "bundle_account" Account and builds a mailbox context for
 * it. It then picks a load command from the "sync_type_extra" value and runs it synchronously on
 * the given command context. Failures of that inner command are logged and still end in an OK
 * status; a missing account raises an exception instead.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OfflineSyncCommand")
public class OfflineSyncCommand extends Command  {

    private static final Log log = Log.getLog(OfflineSyncCommand.class);
    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return syncOfflineChanges(context);
    }

    public OfflineSyncCommand(Context context,Bundle extras) {
        super(extras);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext cc) {
        return cc.getCommandGroupExecutor();
    }

    @Nullable
    protected CommandStatus<?> syncOfflineChanges(CommandContext context) {
        // The params object passed to the constructor is cast to Bundle at every read; here the
        // task ID is read only for logging.
        log.d("Syncing offline changes task with ID " + ((Bundle) getParams()).getInt("bundle_id"));
        Bundle extras = (Bundle) getParams();
        Account account = extras.getParcelable("bundle_account");
        if (account != null) {
            BaseMailboxContext mailboxContext = BaseMailboxContext.from(account, this.context);
            ResultCommand cmd = createSyncCommand((Bundle) getParams(), mailboxContext);
            // The inner command's result is not inspected, so the OK below is returned however it
            // ended, unless an unexpected Throwable was rethrown.
            executeCommand(cmd, context);
        } else {
            log.d("Exiting offline changes count with exception");
            throw new IllegalArgumentException("task cannot be executed without account");
        }
        log.d("Exiting offline changes sync with RESULT_SUCCESS");
        return new CommandStatus.OK<>();
    }

    private void executeCommand(ResultCommand cmd, CommandContext context) {
        if (cmd != null){
            Future future = cmd.execute(context);
            try {
                // Interruption, execution failure and cancellation are only logged at debug level;
                // any other Throwable is logged as an error and rethrown.
                future.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                log.d("error", e);
            } catch (Throwable e) {
                log.e("Unexpected error" , e);
                throw e;
            }
        } else {
            // Reached when sync_type_extra holds a value that none of the four branches recognise.
            log.d("No command will be executed");
        }
    }

    private ResultCommand createSyncCommand(Bundle extras, MailboxContext context) {
        ResultCommand cmd = null;
        // When the key is absent the type defaults to "sync_type_messages", so a Bundle without a
        // type loads mail for the context's folder.
        String syncSource = extras.getString("sync_type_extra", "sync_type_messages");
        RequestInitiator initiator = RequestInitiator.BACKGROUND;
        PushFilterKey key = PushFilterKey.from(this.context).withInitiator(initiator);

        if("sync_type_threads".equals(syncSource)){
            // The folder defaults to 0 when sync_folder_extra is absent; the remaining params are
            // fixed at 0 and 60.
            long folderId = extras.getLong("sync_folder_extra", 0);
            cmd = key.createLoadThreadsCommand(new LoadMailsParams<>(context, folderId, 0, 60));
        } else if("sync_type_messages".equals(syncSource)){
            // The last param stays 0 unless sync_force_extra is true; a forced sync builds
            // (context, folderId, 0, 60). The folder here comes from the mailbox context, not from
            // sync_folder_extra.
            int loadFailedValue = 0;
            if(extras.getBoolean("sync_force_extra")){
                loadFailedValue = 60;
            }
            cmd = key.createLoadMailsCommand(new LoadMailsParams<Long>(context, context.getFolderId(), 0, loadFailedValue));
        } else if("sync_type_push_messages".equals(syncSource)){
            cmd = key.createPushMessagesSyncCommand(context);
        } else if("sync_type_push_threads".equals(syncSource)){
            cmd = key.createPushThreadsSyncCommand(context);
        }
        return cmd;
    }
}
