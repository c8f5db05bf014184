/*
 * Groups, without any behaviour, the value types passed as results and progress by the commands
 * that load a mail's parts.
 */
package ru.pelraro.mailbox.cmd;

import java.io.File;

/**
 * Results and progress of the commands that load a mail's parts.
 */
public final class MailCommandResult {

    private MailCommandResult() {
    }

    /**
     * How much of an attachment is loaded, in bytes; total is -1 while unknown.
     */
    public static class LoadProgress {
        /**
         * Bytes loaded so far; compare it with mTotal only when that is not -1.
         */
        private final long mLoaded;
        private final long mTotal;

        public LoadProgress(long loaded, long total) {
            mLoaded = loaded;
            mTotal = total;
        }

        public long getLoaded() {
            return mLoaded;
        }

        public long getTotal() {
            return mTotal;
        }
    }

    /**
     * A loaded attachment: the file it was stored in.
     */
    public static class AttachLoadResult {
        /**
         * The local file that holds the loaded attachment.
         */
        private final File mFile;

        public AttachLoadResult(File file) {
            mFile = file;
        }

        public File getFile() {
            return mFile;
        }
    }
}
