/*
 * Result type of a transfer: Ok carries nothing, and Failed carries the exception that ended it.
 */
package ru.pelraro.mailbox.content.update;

/**
 * How a data transfer between two databases ended.
 */
public abstract class TransferResult {

    public static boolean isOk(TransferResult result) {
        // instanceof makes a null result count as not ok.
        return result instanceof Ok;
    }

    public static class Ok extends TransferResult {
    }

    public static class Failed extends TransferResult {

        private final Exception mError;

        public Failed(Exception error) {
            mError = error;
        }

        public Exception getError() {
            return mError;
        }
    }
}
