/*
 * Joins several log sources into one. Each iterator call reads every source, in the order given,
 * into a fresh list, so an iterator already made does not see later changes to a source.
 */
package ru.pelraro.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lines of several sources one after another.
 */
class ChainedIterable implements LogCollector.LogSource {
    private final LogCollector.LogSource[] mSources;

    ChainedIterable(LogCollector.LogSource... sources) {
        mSources = sources;
    }

    @Override
    public Iterator<String> iterator() {
        List<String> lines = new ArrayList<>();
        for (LogCollector.LogSource source : mSources) {
            for (String line : source) {
                lines.add(line);
            }
        }
        return lines.iterator();
    }
}
