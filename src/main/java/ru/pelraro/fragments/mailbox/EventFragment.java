/*
 * Makes the protected access-event entry point public, so objects that hold the fragment can
 * submit events through it.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;

/**
 * Fragment to which helpers outside it (web view clients, adapters) send access events.
 */
public abstract class EventFragment extends AccessFragment {

    public void sendEvent(BaseAccessEvent event) {
        onAccessEvent(event);
    }
}
