/*
 * A no-op cleaner: clean deletes no pushes and leaves the notification bar as it is.
 */
package ru.pelraro.util.push;

/**
 * Cleans nothing: used when there is no profile to clean.
 */
public class EmptyNotificationCleaner implements NotificationCleaner {
    @Override
    public void clean() {
    }
}
