/*
 * Makes commands that append events to storage and that load stored events.
 */
package ru.pelraro.util.radar;

import java.util.Collection;

import ru.pelraro.mailbox.cmd.Command;

public interface RadarEventStore {
    Command<Collection<RadarEvent>, Boolean> createSaveCommand(Collection<RadarEvent> events);
    Command<?, Collection<RadarEvent>> createLoadCommand();
}
