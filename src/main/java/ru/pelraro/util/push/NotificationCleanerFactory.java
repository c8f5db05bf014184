/*
 * Builds the notification cleaner for a clear request or a delete push, choosing the narrowest
 * scope that the supplied parameters allow.
 */
package ru.pelraro.util.push;

import android.content.Context;

public class NotificationCleanerFactory {
    private final Context mContext;
    private final NotificationUpdater mUpdater;

    public NotificationCleanerFactory(Context context, NotificationUpdater updater) {
        mContext = context;
        mUpdater = updater;
    }

    /**
     * A null profile id gives the empty cleaner whatever the other fields hold. Otherwise the
     * first non-null of message ids, thread id and folder id picks the cleaner, so with both
     * message ids and thread id set, the message cleaner wins and the thread id is ignored; with
     * none set, the base cleaner for the whole profile is used.
     */
    public NotificationCleaner getCleaner(ClearNotificationParams params) {
        final String profileId = params.getProfileId();
        final String[] messageIds = params.getMessageIds();
        final String threadId = params.getThreadId();
        final Long folderId = params.getFolderId();
        final NotificationCleaner cleaner;
        if (profileId == null) {
            cleaner = new EmptyNotificationCleaner();
        } else {
            final BaseNotificationCleaner notificationCleaner;
            if (messageIds != null) {
                notificationCleaner = new MessageNotificationCleaner(mContext, mUpdater, profileId, messageIds);
            } else if (threadId != null) {
                notificationCleaner = new ThreadNotificationCleaner(mContext, mUpdater, profileId, threadId);
            } else if (folderId != null) {
                notificationCleaner = new FolderNotificationCleaner(mContext, mUpdater, profileId, folderId);
            } else {
                notificationCleaner = new BaseNotificationCleaner(mContext, mUpdater, profileId);
            }
            // The update opt-out is applied only to the profile-scoped cleaners; the empty cleaner
            // gets no such call.
            if (!params.shouldUpdateNotifications()) {
                notificationCleaner.dontUpdateNotifications();
            }
            cleaner = notificationCleaner;
        }
        return cleaner;
    }

    /**
     * Wraps the push's single message id in a one-element array; unlike the other overload, this
     * does no null-profile check and never turns off notification updates.
     */
    public NotificationCleaner getCleaner(DeleteNotificationPush push) {
        final String[] messageIds = {push.getMessageId()};
        return new MessageNotificationCleaner(mContext, mUpdater, push.getProfileId(), messageIds);
    }
}
