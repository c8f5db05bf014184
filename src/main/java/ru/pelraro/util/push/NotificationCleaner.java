/*
 * A single blocking call with no result; NotificationHandler runs the cleaners it gets from its
 * factory.
 */
package ru.pelraro.util.push;

/**
 * Removes stored new-mail pushes and brings the notification bar in line.
 */
public interface NotificationCleaner {
    void clean();
}
