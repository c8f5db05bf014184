/*
 * A non-instantiable factory. The ADB handler needs only a level; the file handler also takes a
 * directory, a rotation size and a file count, and its IOException passes to the caller.
 */
package ru.pelraro.util.log;

import java.io.IOException;

/**
 * Factory of the handlers that the application installs with {@link Log#setHandlers}.
 */
public final class LogHandlers {

    private LogHandlers() {
    }

    public static LogHandler newAdbLogHandler(Level level) {
        return new AdbLogHandler(level);
    }

    public static LogHandler newFileLogHandler(Level level, String directory, int rotateSize, int maxFiles) throws IOException {
        return new AsyncFileHandler(level, directory, rotateSize, maxFiles);
    }
}
