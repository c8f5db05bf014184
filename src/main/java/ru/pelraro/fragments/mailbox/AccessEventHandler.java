/*
 * Callback contract with one method for access events and one for detachable objects.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;

public interface AccessEventHandler {
    void onAccessEvent(BaseAccessEvent event);

    void onDetachable(Detachable detachable);
}
