/*
 * Single-method function from one type to another, used for queries and for mapping errors.
 */
package ru.pelraro.utils.safeutils;

/**
 * Turns an input (a failure, or the object a safe call works on) into a result.
 */
public interface FailureCallback<T, R> {
    R call(T t);
}
