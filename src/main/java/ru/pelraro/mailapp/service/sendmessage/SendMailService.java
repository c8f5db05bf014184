/*
 * Runs on the background service thread. Each start intent either moves one message to editing or
 * sends the queue in sendQueue, which keeps selecting the first eligible message and passing it to
 * send until none is left, one comes back, or send reports no connection. Every database and
 * server step is a Command run synchronously through run, which blocks until the result is ready
 * and turns failures into null. send chooses the stored state and the NotificationType from the
 * command status, and report passes each step to the progress holder on the main thread.
 */
package ru.pelraro.mailapp.service.sendmessage;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.my.mail.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.SendProgressHolder;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.mailapp.service.SendMailServiceScheduler;
import ru.pelraro.mailapp.service.ServiceAccessEvent;
import ru.pelraro.mailapp.service.background.BackgroundService;
import ru.pelraro.mailapp.service.background.BackgroundServiceStarter;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.sendmessage.ChangeMessagePersistParamsStateCmd;
import ru.pelraro.mailbox.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ForwardSendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.ReplySendMessageCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SelectFirstSendMessagePersistParamsCmd;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sound.SoundService;
import ru.pelraro.sound.Sounds;
import ru.pelraro.ui.writemail.EditNewMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Sends the queued messages one by one, oldest first, through the transport of each message's
 * account, and reports each step to the send progress holder (the send snack bar). A sent
 * message leaves the queue; a failed one stays with its error state: without connection the
 * queue waits for a network (SendMailServiceScheduler starts it again), a signed-out account or a
 * server error stop its message, and the next one goes on.
 * The retry action ("com.my.mail.RETRY_MAIL") also sends the messages that failed on the server;
 * the edit action ("com.my.mail.EDIT_NEW_MAIL") takes a message out of the queue to edit it.
 */
@LogConfig(logLevel = Level.D, logTag = "SendMailService")
public class SendMailService extends BackgroundService implements MailServiceImpl {

    /**
     * Intent actions told apart in processIntent; any other action, or none, sends the queue
     * normally.
     */
    public static final String ACTION_RETRY = "com.my.mail.RETRY_MAIL";
    public static final String ACTION_EDIT = "com.my.mail.EDIT_NEW_MAIL";
    /**
     * A fixed job id, so a new schedule replaces a pending one instead of adding another.
     */
    private static final int RETRY_JOB_ID = 7301;
    private static final Log LOG = Log.getLog(SendMailService.class);

    public SendMailService() {
        super("SendMailService", true, true);
    }

    public static void start(Context context) {
        // The intent carries no action, so this start sends the queue without retrying server
        // errors.
        new BackgroundServiceStarter(true).start(context, new Intent(context, SendMailService.class));
    }

    @Override
    protected void processIntent(Intent intent) {
        if (ACTION_EDIT.equals(intent.getAction())) {
            // The id defaults to -1 when the extra is absent.
            edit(intent.getLongExtra("params_id", -1), intent.getStringExtra("account"));
        } else {
            // Only the retry action includes messages that failed on the server.
            sendQueue(ACTION_RETRY.equals(intent.getAction()));
        }
    }

    /**
     * The edit action of the send snack bar: the message leaves the queue and opens for editing
     * (a message sent meanwhile opens as sent).
     */
    private void edit(long paramsId, String account) {
        // The state change finishes before the editor opens, so the editor finds the message
        // already out of the queue.
        run(new ChangeMessagePersistParamsStateCmd(this, new ChangeMessagePersistParamsStateCmd.Params(paramsId, SendMessageState.EDIT)));
        // Starting an activity from a service context needs the new-task flag.
        startActivity(new Intent(this, EditNewMailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("send_mail_persist_params_id", paramsId).putExtra("account", account));
    }

    @Override
    public void handleAccessEvent(ServiceAccessEvent event) {
        // Granted access resumes the normal queue, without retrying server errors.
        sendQueue(false);
    }

    private void sendQueue(boolean retryServerErrors) {
        // Ids tried in this run; e.g. with retry on, a message that fails again keeps SERVER_ERROR
        // and would be selected first again without this set.
        Set<Long> tried = new HashSet<>();
        while (true) {
            // The command's flag adds the server-error states to those it skips.
            AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> next =
                    run(new SelectFirstSendMessagePersistParamsCmd(this, !retryServerErrors));
            // A failed select command gives null and ends the run like an empty queue.
            SendMessagePersistParamsImpl params = next == null ? null : next.getItem();
            // A message tried once in this run is not tried again until the next start.
            if (params == null || !tried.add(params.getId())) {
                return;
            }
            // The response's count serves as the queue size in the reports.
            if (!send(params, next.getCount())) {
                return;
            }
        }
    }

    /**
     * False when the queue has to wait (no connection).
     */
    private boolean send(SendMessagePersistParamsImpl params, int queueSize) {
        // Saved drafts go through the same queue, but play no sound and mark no source message.
        boolean draft = params.getSendMessageReason() == SendMessageReason.SAVE_DRAFT;
        // Every attempt first reports SENDING, so the snack bar shows progress before the server
        // call.
        report(params, queueSize, NotificationType.SENDING, new SendMessageNotificationContext(draft, false, false, null));
        MailboxProfile profile = CommonDataManager.from(this).getAccount(params.getLogin());
        // No stored profile for the login means the account is gone: the message gets
        // NO_AUTH_ERROR and the run goes on with the next one.
        if (profile == null) {
            run(new ChangeMessagePersistParamsStateCmd(this, new ChangeMessagePersistParamsStateCmd.Params(params.getId(), SendMessageState.NO_AUTH_ERROR)));
            // E.g. with three queued the report is SKIPPABLE_ERROR; with one it is ERROR.
            report(params, queueSize, queueSize > 1 ? NotificationType.SKIPPABLE_ERROR : NotificationType.ERROR,
                    new SendMessageNotificationContext(draft, true, false, null));
            return true;
        }
        // The transport comes from the message's own account, so each message goes to its
        // account's server.
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        // A failed command gives null, which matches none of the checks below and ends up as
        // SERVER_ERROR.
        Object status = run(mailboxContext.getTransport().createSendCommand(this, mailboxContext, params, null));
        if (status instanceof CommandStatus.OK) {
            // The entry is deleted before the flag and the report, so no later select returns it.
            run(new DeleteSendMessageParamsCmd(this, params.getId()));
            // Only a sent message that carries the id of the message it answers flags a source.
            if (!draft && params.getSendingModeMessageId() != null) {
                flagSource(params);
            }
            report(params, queueSize, NotificationType.SENT, new SendMessageNotificationContext(draft, false, false, null));
            if (!draft) {
                SoundService.from(this).play(Sounds.getSendSound());
            }
            return true;
        }
        // These statuses mean the session or login cannot be used; the message gets NO_AUTH_ERROR.
        boolean authError = status instanceof CommandStatus.NO_AUTH || status instanceof CommandStatus.BAD_SESSION
                || status instanceof CommandStatus.ERROR_INVALID_LOGIN;
        boolean invalidRecipient = status instanceof MailCommandStatus.ERROR_INVALID_RECIPIENT;
        // Only a generic ERROR status carries a throwable to inspect.
        Throwable error = status instanceof CommandStatus.ERROR ? ((CommandStatus.ERROR<?>) status).getError() : null;
        // An IOException counts as a lost connection, unless the status was an auth one.
        boolean offline = !authError && error instanceof IOException;
        // The invalid-recipient text names the rejected address from the status data; otherwise it
        // is the error's own message, or null.
        String message = invalidRecipient ? getString(R.string.invalid_email, ((MailCommandStatus.ERROR_INVALID_RECIPIENT) status).getData())
                : error != null ? error.getMessage() : null;
        if (!offline) {
            // A message that waits for a network stays queued.
            SendMessageState state = authError ? SendMessageState.NO_AUTH_ERROR : SendMessageState.SERVER_ERROR;
            run(new ChangeMessagePersistParamsStateCmd(this, new ChangeMessagePersistParamsStateCmd.Params(params.getId(), state)));
        }
        // E.g. offline gives WAITING whatever the size; a server error with one message queued
        // gives ERROR.
        NotificationType type = offline ? NotificationType.WAITING : queueSize > 1 ? NotificationType.SKIPPABLE_ERROR : NotificationType.ERROR;
        report(params, queueSize, type, new SendMessageNotificationContext(draft, authError, invalidRecipient, message));
        LOG.w("Message " + params.getId() + " was not sent: " + status);
        if (offline) {
            scheduleOnConnection();
        }
        // Offline stops sendQueue, so the remaining messages wait for the connectivity job; any
        // other failure lets the run go on.
        return !offline;
    }

    /**
     * A sent reply or forward marks the stored message it answers.
     */
    private void flagSource(SendMessagePersistParamsImpl params) {
        // The answered message is found by its id and the sender's login.
        FolderRequestParams<String> source = new FolderRequestParams<>(params.getSendingModeMessageId(), params.getLogin());
        SendMessageType type = params.getSendMessageType();
        // Other message types set no flag.
        if (type == SendMessageType.REPLY || type == SendMessageType.REPLY_ALL) {
            run(new ReplySendMessageCmd.SetReplyFlag(this, source));
        } else if (type == SendMessageType.FORWARD || type == SendMessageType.REDIRECT) {
            run(new ForwardSendMessageCmd.SetForwardFlag(this, source));
        }
    }

    /**
     * The queue is sent again once a network connects.
     */
    private void scheduleOnConnection() {
        // JobScheduler exists only from Lollipop; below it no job is scheduled, and the queue
        // waits for the service's next start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // NETWORK_TYPE_ANY lets the job run as soon as any network is up.
            scheduler.schedule(new JobInfo.Builder(RETRY_JOB_ID, new ComponentName(this, SendMailServiceScheduler.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        }
    }

    private void report(SendMessagePersistParamsImpl params, int queueSize, NotificationType type,
                        SendMessageNotificationContext context) {
        // With no holder nothing shows progress, so the report is dropped.
        final SendProgressHolder holder = Locator.from(this).locate(SendProgressHolder.class);
        if (holder != null) {
            // The status is built on the service thread, so the runnable only hands it over.
            final SendMessageProgressDetachableStatus status = new SendMessageProgressDetachableStatus(context, type, queueSize,
                    params.getLogin(), params.getId().intValue(), params.getId(), params.getGeneratedParamId());
            // The send snack bar is updated on the main thread.
            CommandExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    holder.reportProgress(status);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <R> R run(Command<?, R> command) {
        try {
            // Blocks the service thread until the command finishes under the request arbiter,
            // which keeps the queue strictly one message at a time.
            return command.execute(RequestArbiter.fromContext(this)).get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.e("Send queue command failed", e);
            // Callers read null as failure: no next message, or no status.
            return null;
        }
    }
}
