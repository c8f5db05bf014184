/*
 * New-mail pushes that pass the folder filters are stored once per profile and message. The
 * profile's notification is then rebuilt from all of its stored pushes, newest first. Pushes are
 * removed through cleaners made by a factory, and updateNotificationBarSilently rebuilds the
 * notification without alerting. Delete pushes are cleaned on the caller's thread, while
 * clearNotification queues cleaning on a private single-thread executor. from creates one shared
 * instance per Locator.
 */
package ru.pelraro.util.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.my.mail.R;

import ru.pelraro.PushFilterKey;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.server.parser.NewMailPushParser;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Shows one new-mail notification per account, built from the pushes stored for it, and clears
 * them when the mails are read, deleted or the account logs out.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationHandler")
public class NotificationHandler implements NotificationUpdater {
    private static final Log LOG = Log.getLog(NotificationHandler.class);

    private final Context mContext;
    private final NotificationCleanerFactory mCleanerFactory;
    /**
     * One worker runs clear requests in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    NotificationHandler(Context context) {
        mContext = context;
        mCleanerFactory = new NotificationCleanerFactory(context, this);
    }

    public static NotificationHandler from(Context context) {
        Locator locator = Locator.from(context);
        // Lookup and registration share one lock, so two threads calling at once still register
        // one handler. It is built with the application context.
        synchronized (NotificationHandler.class) {
            NotificationHandler handler = locator.locate(NotificationHandler.class);
            if (handler == null) {
                handler = new NotificationHandler(locator.getApplicationContext());
                locator.register(NotificationHandler.class, handler);
            }
            return handler;
        }
    }

    public void clearNotification(final ClearNotificationParams params) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleaning blocks on the database, so clearNotification queues it and returns at
                // once.
                mCleanerFactory.getCleaner(params).clean();
            }
        });
    }

    /**
     * Stores a new-mail push the push filters pass and shows it, without alerting in the quiet
     * hours; a delete push removes its mail's notification.
     */
    void handlePush(PushMessage message) {
        if (message instanceof NewMailPush) {
            NewMailPush push = (NewMailPush) message;
            // A push that fails the filters is dropped before storage, so it is never shown or
            // counted.
            if (!isPassedByFilters(push)) {
                return;
            }
            try {
                Dao<NewMailPush, String> dao = MailContentProvider.getNotificationsDao(mContext);
                // A push already stored for the same profile and message is ignored, so a repeated
                // delivery neither adds a row nor alerts again.
                boolean known = dao.queryBuilder().where().eq("profile_id", push.getProfileId())
                        .and().eq("message_id", push.getMessageId()).countOf() > 0;
                if (known) {
                    return;
                }
                dao.create(push);
            } catch (SQLException e) {
                LOG.e("Cannot store push " + push, e);
                // If storing fails, nothing is shown, because the notification is built only from
                // stored rows.
                return;
            }
            // Alerts unless the settings put the current time in quiet hours; in quiet hours the
            // notification still updates, but silently.
            showNotification(push.getProfileId(), !BaseSettingsActivity.isPushQuietTime(mContext, Calendar.getInstance()));
        } else if (message instanceof DeleteNotificationPush) {
            // Runs on the caller's thread, unlike clearNotification.
            mCleanerFactory.getCleaner((DeleteNotificationPush) message).clean();
        }
    }

    /**
     * With the folder filters on, an account whose folders are filtered gets pushes only from the
     * folders its filters pass.
     */
    private boolean isPassedByFilters(NewMailPush push) {
        FilterAccessor filters = PushFilterKey.from(mContext).getFilters();
        // With the folder group filter off, every push passes.
        if (!filters.getGroupFilter(PushFilter.Type.FOLDER).getState()) {
            return true;
        }
        boolean filtered = false;
        // For example, account A has filters for folder 5 (on) and folder 7 (off). A push from A
        // passes in folder 5 and is dropped in 7. It is also dropped in folder 9, since A has
        // filters but none for 9. A push from an account with no folder filters passes.
        for (PushFilterEntity filter : filters.get(PushFilter.Type.FOLDER)) {
            if (push.getProfileId().equals(filter.getAccount())) {
                if (filter.getId() == push.getFolderId()) {
                    return filter.getState();
                }
                filtered = true;
            }
        }
        return !filtered;
    }

    @Override
    public void updateNotificationBarSilently(String account, List<NewMailPush> removed) {
        // The removed list is not used: the notification is rebuilt from the pushes still stored,
        // which already reflects the removal.
        showNotification(account, false);
    }

    private List<NewMailPush> loadPushes(String account) {
        try {
            // Newest first, so index 0 is the latest push.
            return MailContentProvider.getNotificationsDao(mContext).queryBuilder()
                    .orderBy("time", false).where().eq("profile_id", account).query();
        } catch (SQLException e) {
            LOG.e("Cannot load pushes of " + account, e);
            // A failed query gives an empty list, and showNotification then cancels the account's
            // notification.
            return Collections.emptyList();
        }
    }

    private void showNotification(String account, boolean alert) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The account's hash code is the notification id, so each notify for an account replaces
        // its earlier one.
        int id = account.hashCode();
        List<NewMailPush> pushes = loadPushes(account);
        if (pushes.isEmpty()) {
            // No pushes are left for the account, so its notification is removed.
            manager.cancel(id);
            return;
        }
        NotificationChannels channels = NotificationChannelsCompat.from(mContext);
        // The channel must exist before anything is posted to it, so it is created or updated
        // every time.
        channels.initNewMessageUserChannel(account);
        NewMailPush latest = pushes.get(0);
        // The latest push sets the time and the content intent, and setNumber shows the count.
        // setOnlyAlertOnce(!alert) keeps a silent update of a notification already on screen from
        // sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channels.getNewMessageChannelId(account))
                .setSmallIcon(R.drawable.ic_notification_new_mail)
                .setWhen(latest.getTimestamp())
                .setNumber(pushes.size())
                .setSubText(account)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .setContentIntent(createOpenIntent(latest, pushes.size() == 1));
        // One push shows its sender as the title and its subject as the text. The expanded text is
        // the snippet, or the subject when the snippet is empty.
        if (pushes.size() == 1) {
            builder.setContentTitle(latest.getSender())
                    .setContentText(latest.getSubject())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.isEmpty(latest.getSnippet()) ? latest.getSubject() : latest.getSnippet()));
        } else {
            // With three pushes, the count string gets 3. The inbox style adds one "sender:
            // subject" line per push, newest first, while the collapsed text shows the latest
            // push.
            String title = mContext.getString(R.string.notification_new_mails_count, pushes.size());
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
            for (NewMailPush push : pushes) {
                style.addLine(push.getSender() + ": " + push.getSubject());
            }
            builder.setContentTitle(title).setContentText(latest.getSender() + ": " + latest.getSubject()).setStyle(style);
        }
        // setDefaults(0) turns off the default sound, vibration and lights, and the account name
        // is used as the group key.
        if (!alert) {
            // a notification alone in its group that leaves alerting to the group's summary is silent
            builder.setDefaults(0).setGroup(account).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
        }
        // The same id updates the account's notification in place.
        manager.notify(id, builder.build());
    }

    /**
     * Opens the folder of the latest mail, and that mail (its header info) when it is the only one.
     */
    private PendingIntent createOpenIntent(NewMailPush push, boolean single) {
        // The open-folder action is limited to this app's package and carries the account and
        // folder. NEW_TASK and CLEAR_TOP are set because the intent starts from a notification,
        // not from an activity.
        Intent intent = new Intent(mContext.getString(R.string.action_open_messages_folder))
                .setPackage(mContext.getPackageName())
                .putExtra("account", push.getProfileId())
                .putExtra("folder_id", push.getFolderId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (single) {
            // Only a single mail gets header info, parsed from the push into a MailMessage and
            // sent as a Parcelable extra.
            MailMessage mail = new NewMailPushParser(mContext).parsePush(push);
            intent.putExtra(MailViewFragment.EXTRA_HEADER_INFO, (Parcelable) new MailViewFragment.MailMessageHeaderInfo(mail));
        }
        // The request code is the profile's hash, the same value as the notification id, so each
        // account has one pending intent. FLAG_UPDATE_CURRENT replaces its extras with the latest
        // push's, and FLAG_IMMUTABLE stops senders from filling in its blank fields.
        return PendingIntent.getActivity(mContext, push.getProfileId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
