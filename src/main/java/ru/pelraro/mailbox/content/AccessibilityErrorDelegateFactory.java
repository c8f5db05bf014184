/*
 * Supplies an AccessibilityErrorDelegate through createDelegate.
 */
package ru.pelraro.mailbox.content;

public interface AccessibilityErrorDelegateFactory {
    AccessibilityErrorDelegate createDelegate();
}
