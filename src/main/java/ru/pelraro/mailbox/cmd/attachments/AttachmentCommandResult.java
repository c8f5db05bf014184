/*
 * Namespace for the value objects the upload commands report; it holds only the nested progress
 * type.
 */
package ru.pelraro.mailbox.cmd.attachments;

/**
 * Results of the commands that upload a message's attachments.
 */
public final class AttachmentCommandResult {

    private AttachmentCommandResult() {
    }

    /**
     * How much of a message's attachments is uploaded, in bytes.
     */
    public static class AttachmentProgress {
        private final long mUploaded;
        private final long mTotal;

        /**
         * Both byte counts are kept as given; 512 uploaded of 2048 total means a quarter is done.
         */
        public AttachmentProgress(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        public long getUploaded() {
            return mUploaded;
        }

        public long getTotal() {
            return mTotal;
        }
    }
}
