/*
 * Writes each event that passes the level check to a FileLogger, which receives the file name,
 * rotation size and file limit. On commit it flushes that logger. The constructor throws
 * IOException if creating the FileLogger fails.
 */
package ru.pelraro.util.log;

import java.io.IOException;

@LogConfig(logLevel = Level.D, logTag = "AsyncFileHandler")
class AsyncFileHandler extends LevelConstrainedLogHandler {
    private final FileLogger mFileLogger;

    AsyncFileHandler(Level level, String fileName, int rotateSize, int maxFiles) throws IOException {
        super(level);
        mFileLogger = new FileLogger(fileName, rotateSize, maxFiles);
    }

    @Override
    protected void onLog(Event event) {
        mFileLogger.log(event);
    }

    @Override
    public void commit() {
        flushBufferedMessages();
    }

    private void flushBufferedMessages() {
        mFileLogger.flush();
    }
}
