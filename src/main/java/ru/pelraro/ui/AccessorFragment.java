/*
 * Both entry points hand the event to the inherited onAccessEvent. access takes any access event
 * and performAccess only fragment-bound ones; they differ in nothing else.
 */
package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

/**
 * Headless fragment of an {@link AccessActivity}: activity-level access events run through it so
 * they survive recreation like fragment events.
 */
public class AccessorFragment extends BaseMailFragment {

    public void access(BaseAccessEvent<?> event) {
        onAccessEvent(event);
    }

    public void performAccess(FragmentAccessEvent<?> event) {
        onAccessEvent(event);
    }
}
