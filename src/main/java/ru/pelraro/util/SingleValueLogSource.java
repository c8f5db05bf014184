package ru.pelraro.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Log source that yields exactly one line. The line is the value's toString, computed anew each
 * time iterator is called.
 */
class SingleValueLogSource implements LogCollector.LogSource {
    private final Object value;

    public SingleValueLogSource(Object value) {
        this.value = value;
    }

    @Override
    public Iterator<String> iterator() {
        return  Collections.singleton(value.toString()).iterator();
    }
}
