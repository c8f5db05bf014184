/*
 * A single schedule method that submits the pooled work to run again.
 */
package ru.pelraro.util.log;

/**
 * A pooled unit of work that is handed to the executor again each time its DTO is scheduled.
 */
interface Schedulable {
    void schedule();
}
