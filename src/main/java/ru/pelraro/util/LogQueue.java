/*
 * A log handler that keeps recent event lines in a deque and drops the oldest once their total
 * length passes the capacity in characters. getEntries hands out a copy, so readers can iterate
 * while logging goes on.
 */
package ru.pelraro.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.LogTagProvider;
import ru.pelraro.util.log.Event;
import ru.pelraro.util.log.LogHandler;

/**
 * Keeps the latest log lines in memory, up to a number of characters, for error reports.
 */
public class LogQueue implements LogHandler, LogTagProvider {
    private final int mCapacity;
    private final ArrayDeque<String> mLines = new ArrayDeque<>();
    /**
     * Sum of the lengths of the lines held, kept in step with every add and remove.
     */
    private int mSize;

    public LogQueue(int capacity) {
        mCapacity = capacity;
    }

    @Override
    public synchronized void log(Event event) {
        String line = event.toString();
        mLines.addLast(line);
        mSize += line.length();
        // With a capacity of 10, two lines of 6 characters total 12, so the first is dropped. A
        // single line longer than the capacity is dropped too, which leaves the queue empty.
        while (mSize > mCapacity && !mLines.isEmpty()) {
            mSize -= mLines.removeFirst().length();
        }
    }

    @Override
    public void commit() {
        // everything is in memory already
    }

    @Override
    public synchronized List<String> getEntries() {
        return new ArrayList<>(mLines);
    }
}
