/*
 * An immutable pair of profile id and message id. NotificationHandler passes it to its cleaner
 * factory to choose the cleaner that removes that mail's stored push.
 */
package ru.pelraro.util.push;

/**
 * A push telling that a mail's notification is no longer needed (the mail was read or deleted).
 */
public class DeleteNotificationPush extends PushMessage {
    private final String mProfileId;
    private final String mMessageId;

    public DeleteNotificationPush(String profileId, String messageId) {
        mProfileId = profileId;
        mMessageId = messageId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getMessageId() {
        return mMessageId;
    }
}
