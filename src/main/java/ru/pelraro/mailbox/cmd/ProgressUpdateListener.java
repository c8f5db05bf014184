package ru.pelraro.mailbox.cmd;

/**
 * Receives the progress of a running operation.
 */
public interface ProgressUpdateListener<T> {
    /**
     * Receives each progress value of the running operation.
     */
    void updateProgress(T progress);
}
