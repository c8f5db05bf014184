package ru.pelraro.mailbox.cmd;

/**
 * Receives the progress a running command reports.
 */
public interface CommandCallback2<T> extends ProgressUpdateListener<T> {
}
