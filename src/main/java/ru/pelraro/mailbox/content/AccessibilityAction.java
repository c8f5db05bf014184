/*
 * Has a single method; a failed check reaches the caller of access as an AccessibilityException or
 * one of its subclasses.
 */
package ru.pelraro.mailbox.content;

/**
 * An action that runs its access checks first and throws when one of them fails.
 */
public interface AccessibilityAction {

    void access(AccessCallBackHolder holder) throws AccessibilityException;
}
