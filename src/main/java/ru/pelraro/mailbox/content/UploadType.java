/*
 * Enumerates the two upload kinds a caller can pick: DEFAULT or CLOUD.
 */
package ru.pelraro.mailbox.content;

public enum UploadType {
    DEFAULT,
    CLOUD
}
