/*
 * Checked exception raised when the external storage is not available, carrying the fixed message
 * "external storage is unavailable".
 */
package ru.pelraro.mailbox.content;

/**
 * Thrown when the external storage the attachment files live on is not mounted writable.
 */
public class ExternalStorageUnavailableException extends Exception {

    private static final long serialVersionUID = -1418626452906768374L;

    public ExternalStorageUnavailableException() {
        super("external storage is unavailable");
    }
}
