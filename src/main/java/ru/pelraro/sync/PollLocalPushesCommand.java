/*
 * Polls every account stored in the database for new mail. For each profile it asks the
 * LocalPushPollingStrategy which folders are checked for that login. It then runs one background
 * load-mails command per folder through the request arbiter, waiting up to two minutes for each.
 * Folders and accounts are handled one after another, and an exception or timeout in one folder
 * does not stop the others.
 */
package ru.pelraro.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.LocalPushPollingStrategy;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PollLocalPushesCommand")
public class PollLocalPushesCommand extends Command {

    private static final Log log = Log.getLog(PollLocalPushesCommand.class);
    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return pollAccounts(context);
    }

    public PollLocalPushesCommand(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext cc) {
        return cc.getCommandGroupExecutor();
    }

    @Nullable
    protected CommandStatus<?> pollAccounts(CommandContext context) {
        List<MailboxProfile> profiles = getAccounts();
        for (MailboxProfile profile : profiles) {
            syncAccount(profile);
        }
        // OK is returned whatever the individual folder loads produced.
        return new CommandStatus.OK<>();
    }

    protected List<MailboxProfile> getAccounts() {
        return CommonDataManager.from(this.context).getAccountsFromDB();
    }

    private void syncAccount(MailboxProfile profile) {
        log.d("Syncing account " + profile.getLogin());
        Collection<Long> folders = getCheckedFolderIds(profile.getLogin());
        log.d("Syncing account " + profile.getLogin() + " folders.size() = " + folders.size());
        for (Long folderId : folders) {
            try {
                // Each folder gets its own params: the folder ID followed by 0, 10 and true.
                LoadMailsParams paramsBG = new LoadMailsParams<>(new BaseMailboxContext(profile), folderId, 0, 10, true);
                log.d("Syncing account " + profile.getLogin() + " folderId = " + folderId);
                RequestArbiter arbiter =  RequestArbiter.fromContext(this.context);
                // Waits at most two minutes per folder, so an account with 3 checked folders can
                // hold the calling thread for up to 6 minutes. Timeouts, interruption and
                // execution failures are caught per folder, and the loop continues with the next
                // one.
                PushFilterKey.from(this.context).withInitiator(RequestInitiator.BACKGROUND).createLoadMailsCommand(paramsBG).execute(arbiter).get(2, TimeUnit.MINUTES);
            } catch (NumberFormatException e) {
                log.e("error while sync" + e);
            } catch (InterruptedException | ExecutionException  | TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    private Collection<Long> getCheckedFolderIds(String login) {
        // Checked folders come from the strategy located through the Locator, looked up by login.
        return Locator.from(this.context).locate(LocalPushPollingStrategy.class).getCheckedFolders(this.context, login);
    }
}
