/*
 * The abstract base of pushes, holding only a mutable int event id, which is 0 until setEventId is
 * called.
 */
package ru.pelraro.util.push;

/**
 * A message delivered by the push transport; the event id is the server's id of the push event.
 */
public abstract class PushMessage {
    private int mEventId;

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }
}
