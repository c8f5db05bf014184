/*
 * Wraps a log source so that each line gets a fixed prefix. Each iterator call reads the whole
 * source into a new list, for example putting "net: " before "timeout".
 */
package ru.pelraro.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lines of a source, each with a prefix.
 */
class PrefixedIterable implements LogCollector.LogSource {
    private final LogCollector.LogSource mSource;
    private final String mPrefix;

    PrefixedIterable(LogCollector.LogSource source, String prefix) {
        mSource = source;
        mPrefix = prefix;
    }

    @Override
    public Iterator<String> iterator() {
        List<String> lines = new ArrayList<>();
        for (String line : mSource) {
            lines.add(mPrefix + line);
        }
        return lines.iterator();
    }
}
