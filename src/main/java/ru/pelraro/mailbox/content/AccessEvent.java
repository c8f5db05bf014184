/*
 * Joins command completion, the access callback, the action, the error delegate and detaching into
 * one type.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.CommandCompleteCallback;

public interface AccessEvent<T> extends CommandCompleteCallback, AccessCallBack, AccessibilityAction, AccessibilityErrorDelegate, Detachable<T> {
}
