/*
 * Checks that the app's jobs reach the platform job scheduler, or the dispatcher, and run through
 * the matching job service. Jobs are found among the platform's pending jobs, either by the hash
 * of their unique id or, for one-off jobs, by their service class; run then creates the service
 * and calls onStartJob with parameters built from that job, and the tests wait on the service
 * shadow for the job to finish without a reschedule. A new-mail push sent straight to the
 * messaging service schedules the sync job that several tests rely on.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.update.service.ShrinkAlarmReceiver;
import ru.pelraro.mailbox.content.update.service.ShrinkJob;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.sync.SendRadarLogsJob;
import ru.pelraro.util.analytics.StorageAnalyticsJob;
import ru.pelraro.util.push.gcm.MailMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job scheduling: the app schedules its jobs on the platform scheduler or the dispatcher, and
 * each job runs through its job service.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void startSchedulesPeriodicJobsAndShrinkAlarmAndTheStorageAndShrinkJobsRun() throws Exception {
        MailServerStub server = TestServer.start();
        TestServer.signIn(server, "user@example.org", "secret");
        // Makes sure the account has synced a mail before the periodic and shrink jobs are looked
        // at.
        MailStore.Message mail = pushMail(server);
        JobInfo storage = pending(new StorageAnalyticsJob());
        JobInfo radar = pending(new SendRadarLogsJob());
        assertEquals(TimeUnit.DAYS.toMillis(1), storage.getIntervalMillis());
        // A periodic job without its own delay repeats every 300 s, which the platform raises to its least period.
        assertEquals(JobInfo.getMinPeriodMillis(), radar.getIntervalMillis());
        // The daily shrink alarm starts an urgent shrink job when it goes off.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms with an implicit intent have no component and are skipped; only the shrink
            // receiver's alarm is checked and fired.
            if (intent.getComponent() != null && ShrinkAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                // Sending the operation queues the broadcast; idling the main looper delivers it
                // to the receiver, which schedules the shrink job read below.
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // both jobs run for the signed-in account's directories and finish; with free space the shrink
        // copies the database into a fresh one and keeps the account and its mail
        ShadowStatFs.registerStats(mApp.getDatabasePath("mailbox_db").getParentFile(), 1000000, 1000000, 1000000);
        int events = FlurryAgent.getRecordedEvents().size();
        // The storage job and the shrink job scheduled by the alarm each run on their own service
        // instance and must finish without asking to be rescheduled.
        for (JobInfo job : new JobInfo[]{storage, pending(new ShrinkJob())}) {
            UniversalNativeJobService service = run(UniversalNativeJobService.class, job);
            TestServer.await(() -> shadowOf(service).getIsJobFinished());
            assertFalse(shadowOf(service).getIsRescheduleNeeded());
        }
        // Joins the new events into one string, so the failure message lists them all.
        String recorded = FlurryAgent.getRecordedEvents().subList(events, FlurryAgent.getRecordedEvents().size()).toString();
        assertTrue(recorded, recorded.contains("AppSizeCalculated_Event") && recorded.contains("ShrinkOk_Result"));
        assertNotNull(CommonDataManager.from(mApp).getAccountFromDB("user@example.org"));
        // The mail synced before the shrink is still there, one row with its id.
        assertEquals(1, MailContentProvider.getMailsDao(mApp).queryBuilder().where().eq("_id", mail.id).countOf());
    }

    @Test
    public void pushSyncJobRunsThroughNativeJobService() throws Exception {
        MailServerStub server = TestServer.start();
        TestServer.signIn(server, "user@example.org", "secret");
        MailStore.Message mail = pushMail(server);
        // The mail from the push is in the mails table, so the sync job ran through the native job
        // service.
        assertEquals(1, MailContentProvider.getMailsDao(mApp).queryBuilder().where().eq("_id", mail.id).countOf());
    }

    @Test
    public void remoteExecutionSwitchesTransportThroughUrgentJob() throws Exception {
        MailServerStub server = TestServer.start();
        TestServer.signIn(server, "user@example.org", "secret");
        // Setting the package limits the broadcast to this app's receivers; it asks to switch the
        // account to IMAP, which goes through a one-off job.
        mApp.sendBroadcast(new Intent("ru.pelraro.mailapp.ACTION_SET_TRANSPORT").setPackage(mApp.getPackageName())
                .putExtra("account", "user@example.org").putExtra("transport", "IMAP"));
        TestServer.await(() -> pendingOf(UniversalNativeJobService.class) != null);
        UniversalNativeJobService service = run(UniversalNativeJobService.class, pendingOf(UniversalNativeJobService.class));
        TestServer.await(() -> shadowOf(service).getIsJobFinished());
        // The account's stored transport is polled until it reads IMAP.
        TestServer.await(() -> CommonDataManager.from(mApp).getAccountFromDB("user@example.org").getTransportType()
                == MailboxProfile.TransportType.IMAP);
    }

    @Test
    public void dispatcherRunsJobThroughItsJobService() {
        // The dispatcher-backed scheduler puts a job for the dispatcher's own job service on the
        // platform scheduler; running that service makes it start the app's Firebase job service
        // with a service intent.
        new JobSchedulerFactory(mApp).createFirebaseScheduler().schedule(new JobParams.Builder(new StorageAnalyticsJob()).build());
        com.firebase.jobdispatcher.DispatcherJobService dispatcher =
                run(com.firebase.jobdispatcher.DispatcherJobService.class, pendingOf(com.firebase.jobdispatcher.DispatcherJobService.class));
        Intent start;
        do {
            start = shadowOf(mApp).getNextStartedService();
        } while (!UniversalFirebaseJobService.class.getName().equals(start.getComponent().getClassName()));
        // Running the app's job service with that intent completes the job, which lets the
        // dispatcher finish its own platform job.
        Robolectric.buildService(UniversalFirebaseJobService.class, start).create().startCommand(0, 1);
        TestServer.await(() -> shadowOf(dispatcher).getIsJobFinished());
        assertFalse(shadowOf(dispatcher).getIsRescheduleNeeded());
    }

    @Test
    public void jobServiceRunsItsJobsOneAtATime() {
        // EVENTS is static, so it is cleared before each run.
        RecordingJob.EVENTS.clear();
        JobScheduler scheduler = new JobSchedulerFactory(mApp).createNativeScheduler();
        Job first = new RecordingJob("first");
        Job second = new RecordingJob("second");
        scheduler.schedule(new JobParams.Builder(first).build());
        scheduler.schedule(new JobParams.Builder(second).build());
        // One service instance takes all three starts, so it sees the second job while that job
        // still waits.
        UniversalNativeJobService service = Robolectric.buildService(UniversalNativeJobService.class).create().get();
        assertTrue(service.onStartJob(parameters(pending(first))));
        assertTrue(service.onStartJob(parameters(pending(second))));
        // The same job, given again while it waits, is refused.
        assertFalse(service.onStartJob(parameters(pending(second))));
        // Each command sleeps 200 ms; if the two ran at once, second start would come before first
        // end.
        TestServer.await(() -> RecordingJob.EVENTS.size() >= 4);
        assertEquals(Arrays.asList("first start", "first end", "second start", "second end"), RecordingJob.EVENTS);
    }

    /**
     * A job that records when its command starts and ends.
     */
    static class RecordingJob extends Job {
        /**
         * Written from the command's thread and read from the test thread, hence a thread-safe
         * list.
         */
        static final List<String> EVENTS = new CopyOnWriteArrayList<>();

        RecordingJob(String name) {
            super(name);
        }

        @Override
        protected Command<?, CommandStatus<?>> createCommand(Context context) {
            // The command takes no parameter, so null is passed.
            return new Command<Void, CommandStatus<?>>(null) {
                @Override
                protected CommandStatus<?> onExecute(CommandContext commandContext) {
                    EVENTS.add(getName() + " start");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends the command with an error and records no end
                        // event.
                        return new CommandStatus.ERROR<>();
                    }
                    EVENTS.add(getName() + " end");
                    return new CommandStatus.OK<>();
                }

                @Override
                protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
                    // The command runs on the context's group executor, the executor whose order
                    // the expected event list checks.
                    return commandContext.getCommandGroupExecutor();
                }
            };
        }

        @Override
        public boolean equals(Object o) {
            // Two jobs with the same name are equal, so the service can tell that the second one
            // given again is the same job.
            return o instanceof RecordingJob && getName().equals(((RecordingJob) o).getName());
        }

        @Override
        public int hashCode() {
            // Hash from the name, matching equals.
            return getName().hashCode();
        }
    }

    /**
     * Delivers a mail and runs the sync job that its push schedules.
     */
    private MailStore.Message pushMail(MailServerStub server) {
        MailStore.Message mail = server.getStore().deliver("Bob", "bob@example.org", "user@example.org", "Lunch", "<p>At noon?</p>");
        // The push the messaging service delivers for that mail.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "new_mail")
                .putExtra("profile_id", "user@example.org").putExtra("message_id", mail.id).putExtra("folder_id", "0");
        // Starts the messaging service directly with that push, as the platform would deliver it.
        Robolectric.buildService(MailMessagingService.class, push).create().startCommand(0, 1);
        // The push schedules a one-off job for the native job service; the test waits until it is
        // pending.
        TestServer.await(() -> pendingOf(UniversalNativeJobService.class) != null);

        UniversalNativeJobService service = run(UniversalNativeJobService.class, pendingOf(UniversalNativeJobService.class));
        TestServer.await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        return mail;
    }

    private JobInfo pending(Job job) {
        // Looks the job up by the hash of its unique id, the platform job id this lookup expects,
        // and fails if it is not pending.
        JobInfo info = platform().getPendingJob(job.getUniqueId().hashCode());
        assertNotNull(job + " is not scheduled", info);
        return info;
    }

    public static JobInfo pendingOf(Class<?> service) {
        for (JobInfo info : platform().getAllPendingJobs()) {
            // Periodic jobs for the same service are skipped, so this returns the first one-off
            // job, or null when none is pending yet.
            if (info.getService().getClassName().equals(service.getName()) && !info.isPeriodic()) {
                return info;
            }
        }
        return null;
    }

    private static android.app.job.JobScheduler platform() {
        // The platform scheduler, not the app's own JobScheduler type used in the tests above.
        return (android.app.job.JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Runs the job as the platform does: the job service gets its parameters in onStartJob.
     */
    public static <S extends android.app.job.JobService> S run(Class<S> serviceClass, JobInfo info) {
        S service = Robolectric.buildService(serviceClass).create().get();
        // onStartJob must return true, meaning the work goes on in the background until the
        // service calls jobFinished.
        assertTrue(service.onStartJob(parameters(info)));
        return service;
    }

    private static JobParameters parameters(JobInfo info) {
        // Only the job id and the two extras bundles come from the JobInfo; every other argument
        // is null, 0 or false.
        return new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
    }
}
