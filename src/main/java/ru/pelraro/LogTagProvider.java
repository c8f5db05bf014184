/*
 * Single-method interface returning the kept entries as a list of strings.
 */
package ru.pelraro;

import java.util.List;

/**
 * Gives the log entries kept in memory, for reports.
 */
public interface LogTagProvider {
    List<String> getEntries();
}
