/*
 * An exception naming the entity class whose copy failed, with the underlying cause attached.
 */
package ru.pelraro.mailbox.content.update;

/**
 * A failure to copy the rows of one entity class.
 */
public class TransferException extends Exception {

    private static final long serialVersionUID = -4387302616622473015L;

    private final Class<?> mClassFailed;

    public TransferException(Class<?> classFailed, Throwable cause) {
        // getName is called before the field is set, so a null class throws NullPointerException
        // here.
        super("Transfer of " + classFailed.getName() + " failed", cause);
        mClassFailed = classFailed;
    }

    public Class<?> getClassFailed() {
        return mClassFailed;
    }
}
