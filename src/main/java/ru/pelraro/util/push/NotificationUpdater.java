package ru.pelraro.util.push;

import java.util.List;

/**
 * Rebuilds an account's new-mail notification after some of its pushes were removed.
 */
public interface NotificationUpdater {
    /**
     * Updates the notification without sound or vibration.
     */
    void updateNotificationBarSilently(String account, List<NewMailPush> removed);
}
