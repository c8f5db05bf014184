/*
 * Events arrive one at a time through log; commit asks the handler to write out what it holds.
 */
package ru.pelraro.util.log;

/**
 * Receives every event on the logger thread.
 */
public interface LogHandler {
    void log(Event event);

    /**
     * Flushes whatever the handler buffers.
     */
    void commit();
}
