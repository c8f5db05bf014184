/*
 * Creates and names channels through NotificationManager. The sending channel has low importance
 * and the info channel default importance; each account gets a high-importance channel inside one
 * shared group. The channel ids are fixed strings, except the per-account id, which is a prefix
 * followed by the profile id. initNewMessageUserChannel creates the group before the channel, so
 * it can be called alone for any account.
 */
package ru.pelraro.util.push;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import com.my.mail.R;

import java.util.Collection;

/**
 * Notification channels of API 26+: one for sending progress, one for information, and one per
 * account for new mail, grouped together.
 */
@TargetApi(26)
public class NotificationChannelsApi26Impl implements NotificationChannels {
    private static final String SENDING_CHANNEL_ID = "sending_channel_id";
    private static final String INFO_CHANNEL_ID = "info_channel_id";
    private static final String NEW_MESSAGE_GROUP_ID = "new_message_group_id";
    private static final String NEW_MESSAGE_CHANNEL_PREFIX = "new_message_channel_id_";

    private final Context mContext;
    private final NotificationManager mManager;

    public NotificationChannelsApi26Impl(Context context) {
        mContext = context;
        // The service is looked up once and reused by every call.
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public String getSendingChannelId() {
        return SENDING_CHANNEL_ID;
    }

    @Override
    public String getInfoChannelId() {
        return INFO_CHANNEL_ID;
    }

    @Override
    public String getNewMessageChannelId(String profileId) {
        // For profile "p1" this gives "new_message_channel_id_p1". The same id is used to create,
        // delete and post to the channel.
        return NEW_MESSAGE_CHANNEL_PREFIX + profileId;
    }

    @Override
    public void initUserChannels(Collection<String> profileIds) {
        for (String profileId : profileIds) {
            initNewMessageUserChannel(profileId);
        }
    }

    @Override
    public void initNewMessageGroup() {
        mManager.createNotificationChannelGroup(new NotificationChannelGroup(NEW_MESSAGE_GROUP_ID,
                mContext.getString(R.string.notification_channel_new_mail)));
    }

    @Override
    public void initSendingChannel() {
        mManager.createNotificationChannel(new NotificationChannel(SENDING_CHANNEL_ID,
                mContext.getString(R.string.notification_channel_sending), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public void initInfoChannel() {
        mManager.createNotificationChannel(new NotificationChannel(INFO_CHANNEL_ID,
                mContext.getString(R.string.notification_channel_info), NotificationManager.IMPORTANCE_DEFAULT));
    }

    @Override
    public void initNewMessageUserChannel(String profileId) {
        // The platform treats creating an existing group or channel as an update. So this can run
        // before every new-mail notification without duplicating anything.
        initNewMessageGroup();
        // The profile id is also the channel's visible name.
        NotificationChannel channel = new NotificationChannel(getNewMessageChannelId(profileId), profileId,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setGroup(NEW_MESSAGE_GROUP_ID);
        mManager.createNotificationChannel(channel);
    }

    @Override
    public void deleteNewMessageUserChannel(String profileId) {
        // Only the account's channel is deleted; the shared group stays.
        mManager.deleteNotificationChannel(getNewMessageChannelId(profileId));
    }
}
