/*
 * Picks one channel implementation at construction and forwards each interface call to it
 * unchanged. The API 26 implementation is used only when both the given apiVersion and the running
 * device's SDK level are at least Android O; otherwise the no-op base implementation is used.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.os.Build;

import java.util.Collection;

public class NotificationChannelsCompat implements NotificationChannels {

    /**
     * Set once in the constructor and never replaced; every method delegates here.
     */
    private final NotificationChannels mNotificationChannelsImpl;

    /**
     * Passes the application context so the held implementation does not keep a shorter-lived
     * context such as an Activity, and uses the device's own SDK level as the version.
     */
    public static NotificationChannels from(Context context) {
        return new NotificationChannelsCompat(context.getApplicationContext(), Build.VERSION.SDK_INT);
    }

    public NotificationChannelsCompat(Context appContext, int apiVersion) {
        // Checking the real SDK_INT too means a caller-supplied version cannot enable channels on
        // an older device: apiVersion 26 on a device at level 25 goes to the else branch.
        if (apiVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationChannelsImpl = new NotificationChannelsApi26Impl(appContext);
        } else {
            mNotificationChannelsImpl = new NotificationChannelsBase();
        }
    }

    @Override
    public String getSendingChannelId() {
        return mNotificationChannelsImpl.getSendingChannelId();
    }

    @Override
    public String getInfoChannelId() {
        return mNotificationChannelsImpl.getInfoChannelId();
    }

    @Override
    public String getNewMessageChannelId(String profileId) {
        return mNotificationChannelsImpl.getNewMessageChannelId(profileId);
    }

    @Override
    public void initUserChannels(Collection<String> profileIds) {
        mNotificationChannelsImpl.initUserChannels(profileIds);
    }

    @Override
    public void initNewMessageGroup() {
        mNotificationChannelsImpl.initNewMessageGroup();
    }

    @Override
    public void initSendingChannel() {
        mNotificationChannelsImpl.initSendingChannel();
    }

    @Override
    public void initInfoChannel() {
        mNotificationChannelsImpl.initInfoChannel();
    }

    @Override
    public void initNewMessageUserChannel(String profileId) {
        mNotificationChannelsImpl.initNewMessageUserChannel(profileId);
    }

    @Override
    public void deleteNewMessageUserChannel(String profileId) {
        mNotificationChannelsImpl.deleteNewMessageUserChannel(profileId);
    }
}
