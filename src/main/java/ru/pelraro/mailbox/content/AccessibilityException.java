/*
 * The checked base exception for failed access checks. Subclasses such as
 * ActivityAccess.NotResumedException name the reason, and the four constructors mirror those of
 * Exception.
 */
package ru.pelraro.mailbox.content;

/**
 * Thrown by an access check that does not pass.
 */
public class AccessibilityException extends Exception {

    private static final long serialVersionUID = -6427321452318406413L;

    public AccessibilityException() {
        super();
    }

    public AccessibilityException(String detailMessage) {
        super(detailMessage);
    }

    public AccessibilityException(Throwable cause) {
        super(cause);
    }

    public AccessibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
