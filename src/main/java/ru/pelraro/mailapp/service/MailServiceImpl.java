/*
 * Lets an access event reach a service so it can go on with its waiting work.
 */
package ru.pelraro.mailapp.service;

/**
 * A background service whose work waits for an access check: the event calls back once access is
 * granted.
 */
public interface MailServiceImpl {
    void handleAccessEvent(ServiceAccessEvent event);
}
