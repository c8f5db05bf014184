package ru.pelraro.mailbox.content.cache;

/**
 * Holds change notifications back while locked; locks nest, and the last unlock sends them.
 */
public interface NotificationLockable {

    void lockNotification();

    void unLockNotification();
}
