/*
 * Declares the notification channel contract: getters for the channel id to post on, and init and
 * delete calls that create or remove channels, some of them per profile.
 */
package ru.pelraro.util.push;

import java.util.Collection;

public interface NotificationChannels {
    String getSendingChannelId();
    String getInfoChannelId();
    String getNewMessageChannelId(String profileId);
    void initUserChannels(Collection<String> profileIds);
    void initNewMessageGroup();
    void initSendingChannel();
    void initInfoChannel();
    void initNewMessageUserChannel(String profileId);
    void deleteNewMessageUserChannel(String profileId);
}
