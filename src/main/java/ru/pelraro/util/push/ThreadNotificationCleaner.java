package ru.pelraro.util.push;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailContentProvider;

/**
 * Removes the stored pushes of one thread of a profile and rebuilds the notification silently.
 */
public class ThreadNotificationCleaner extends BaseNotificationCleaner {
    private final String mThreadId;
    private final List<NewMailPush> mDeleted = new ArrayList<>();

    public ThreadNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String profileId, String threadId) {
        super(context, notificationUpdater, profileId);
        mThreadId = threadId;
    }

    @Override
    protected void updateAction() {
        getNotificationUpdater().updateNotificationBarSilently(getAccount(), new ArrayList<>(mDeleted));
    }

    @Override
    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        try {
            Dao<NewMailPush, String> dao = MailContentProvider.getNotificationsDao(getContext());
            List<NewMailPush> pushes = dao.queryBuilder().where()
                    .eq("profile_id", mProfileId).and().eq("thread_id", mThreadId).query();
            DeleteBuilder<NewMailPush, String> delete = dao.deleteBuilder();
            delete.where().eq("profile_id", mProfileId).and().eq("thread_id", mThreadId);
            int count = delete.delete();
            mDeleted.addAll(pushes);
            return new AsyncDbHandler.CommonResponse<>(pushes, count, null);
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}
