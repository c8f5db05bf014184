/*
 * Priority levels for queued tasks within one pool.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Order in which queued tasks of one pool are taken.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH
}
