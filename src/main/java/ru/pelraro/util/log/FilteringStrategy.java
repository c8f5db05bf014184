/*
 * A strategy maps a value of type T through filter, and string Constraint functions are added to
 * it one at a time.
 */
package ru.pelraro.util.log;

/**
 * Keeps sensitive data out of log events.
 */
public interface FilteringStrategy<T> {
    T filter(T t);

    void addConstraint(Constraint constraint);

    interface Constraint {
        String apply(String input);
    }
}
