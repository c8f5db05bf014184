/*
 * Joins a source's lines with newlines and no trailing newline; an empty source gives an empty
 * string.
 */
package ru.pelraro.util;

/**
 * Gathers the lines of log sources into one text for a report.
 */
public final class LogCollector {

    private LogCollector() {
    }

    /**
     * A source of log lines.
     */
    public interface LogSource extends Iterable<String> {
    }

    public static String collect(LogSource source) {
        StringBuilder sb = new StringBuilder();
        for (String line : source) {
            // A separator is added only once some text exists, so leading empty lines add nothing.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
