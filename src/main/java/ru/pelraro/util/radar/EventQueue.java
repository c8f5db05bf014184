/*
 * Buffers radar events in memory and, on flush, passes them to the store's save command, which
 * runs through the given command context; both public methods lock on the queue.
 */
package ru.pelraro.util.radar;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;

public class EventQueue {

    private List<RadarEvent> events = new ArrayList<>();
    private CommandContext executor;
    private RadarEventStore store;


    public EventQueue(RadarEventStore store, CommandContext executor) {
        this.store = store;
        this.executor = executor;
    }

    public synchronized void addEvent(RadarEvent event) {
        events.add(event);
    }

    public synchronized void flush() {
        // The save command gets its own copy, so clearing the buffer afterwards cannot change what
        // gets saved.
        List<RadarEvent> events = snapshot();
        if (events.isEmpty()) {
            return;
        }
        store.createSaveCommand(events).execute(executor);
        this.events.clear();
    }

    private List<RadarEvent> snapshot() {
        return new ArrayList<>(events);
    }
}
