/*
 * MailApplication registers one that delegates each call to AttachFileCache.isPathRestricted.
 */
package ru.pelraro;

/**
 * Tells whether a file path is among the ones the app must not hand out (its private data).
 */
public interface Checker {
    boolean contains(String path);
}
