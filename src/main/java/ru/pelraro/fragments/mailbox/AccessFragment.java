/*
 * Lets events queue follow-up events on their fragment: the one-argument form takes
 * onAccessEvent's path with SingleDetach.False, the other passes the given SingleDetach straight
 * to runEvent.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.SingleDetach;

/**
 * Accessible fragment that also lets its events add follow-up events to it.
 */
public abstract class AccessFragment extends AccessibleFragment {

    public void addEvent(BaseAccessEvent event) {
        onAccessEvent(event);
    }

    /**
     * With {@link SingleDetach.True} the event is forgotten once the fragment is detached.
     */
    public void addEvent(BaseAccessEvent event, SingleDetach singleDetach) {
        runEvent(event, singleDetach);
    }
}
