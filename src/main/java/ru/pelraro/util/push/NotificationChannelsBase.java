/*
 * Fallback channel implementation that keeps no state: every getter returns one fixed id, and
 * every init or delete call does nothing.
 */
package ru.pelraro.util.push;

import java.util.Collection;

public class NotificationChannelsBase implements NotificationChannels{

    /**
     * All three getters return this value whatever profile id is passed, so callers on this path
     * never get a separate channel per profile.
     */
    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";

    @Override
    public String getSendingChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    @Override
    public String getInfoChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    @Override
    public String getNewMessageChannelId(String profileId) {
        return DEFAULT_CHANNEL_ID;
    }

    @Override
    public void initUserChannels(Collection<String> profileIds) {

    }

    @Override
    public void initNewMessageGroup() {

    }

    @Override
    public void initSendingChannel() {

    }

    @Override
    public void initInfoChannel() {

    }

    @Override
    public void initNewMessageUserChannel(String profileId) {

    }

    @Override
    public void deleteNewMessageUserChannel(String profileId) {

    }
}
