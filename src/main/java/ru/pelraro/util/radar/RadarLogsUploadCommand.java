/*
 * Uploads stored radar events as one command group. A load command from the event store is the
 * first member, and when it finishes its events are split by account and one upload command per
 * account is added to the same group. Each upload's status is checked as it completes, and a
 * single shared flag records whether any failed. When the group completes, that flag alone decides
 * between ERROR and OK, so an empty store ends as OK.
 */
package ru.pelraro.util.radar;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.util.log.Log;

public class RadarLogsUploadCommand extends CommandGroup {

    private static final Log LOG = Log.getLog(RadarLogsUploadCommand.class);

    private final Command<?, Collection<RadarEvent>> eventsCommand;
    /**
     * Set once any upload reports a non-OK status and never cleared, so a single failure makes the
     * whole group fail.
     */
    private boolean uploadFailed;
    private Context context;

    public RadarLogsUploadCommand(Context context, RadarEventStore eventStore) {
        this.context = context;
        this.eventsCommand = eventStore.createLoadCommand();
        addCommand(eventsCommand);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext commandContext) {
        // The child's own result is computed first and returned unchanged; the checks below only
        // react to which child just ran.
        R result = super.onExecuteCommand(command, commandContext);
        if (command == eventsCommand) {
            // Example: events for accounts A, B, A give {A: two events, B: one event}, so two
            // upload commands are added.
            Map<String, Collection<RadarEvent>> events = groupByAccount(eventsCommand.getResult());
            if (!events.isEmpty()) {
                enqueueUploads(events);
            }
        } else if (command instanceof UploadRadarEventsCommand) {
            if (!CommandStatusHelper.statusOK(result)) {
                uploadFailed = true;
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        setResult(uploadFailed ? new CommandStatus.ERROR<>() : new CommandStatus.OK<>());
    }

    private void enqueueUploads(Map<String, Collection<RadarEvent>> events) {
        for (Map.Entry<String, Collection<RadarEvent>> entry : events.entrySet()) {
            UploadRadarEventsCommand command = new UploadRadarEventsCommand(context, new UploadRadarEventsCommand.Params(entry.getKey(), entry.getValue()));
            LOG.d("added command for logs upload");
            addCommand(command);
        }
    }

    /**
     * Keeps the load order within each account; the order of accounts follows the HashMap and is
     * unspecified.
     */
    private Map<String, Collection<RadarEvent>> groupByAccount(Collection<RadarEvent> events) {
        Map<String, Collection<RadarEvent>> accountToEventsMap = new HashMap<>();
        for (RadarEvent event : events) {
            Collection<RadarEvent> eventsForAccount = accountToEventsMap.get(event.getAccount());
            if (eventsForAccount == null) {
                eventsForAccount = new ArrayList<>();
                accountToEventsMap.put(event.getAccount(), eventsForAccount);
            }
            eventsForAccount.add(event);
        }
        return accountToEventsMap;
    }
}
