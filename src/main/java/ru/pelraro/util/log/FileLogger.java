/*
 * Writes events to size-limited, rotating log files through java.util.logging. The constructor
 * ensures the directory exists, then attaches a FileHandler that appends to "application_%u.log".
 * log() passes event.toString() at INFO, and LogMessageFormatter writes only that text and a line
 * separator.
 */
package ru.pelraro.util.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

class FileLogger {
    private static final String LOG_FILE_NAME = "application_%u.log";

    private Logger mLogger;
    private FileHandler mFileHandler;

    FileLogger(String logDirectory, int maxLogSize, int nbLogFiles) throws IOException {
        // Logger.getLogger returns the same named logger for every instance, so each FileLogger
        // built adds its handler to that one logger.
        mLogger = Logger.getLogger(FileLogger.class.getName());
        // Keeps records out of the root logger's handlers, so lines reach only the file.
        mLogger.setUseParentHandlers(false);

        // maxLogSize is the byte limit per file and nbLogFiles the number of files to rotate
        // through; the final true appends to existing files.
        mFileHandler = new FileHandler(checkDirectory(logDirectory) + File.separatorChar + LOG_FILE_NAME, maxLogSize, nbLogFiles, true);
        mFileHandler.setFormatter(new LogMessageFormatter());
        mLogger.addHandler(mFileHandler);
    }

    private String checkDirectory(String logDirectory) throws IOException {
        File dir = new File(logDirectory);
        // An existing directory passes. A failed mkdirs becomes an IOException, so construction
        // fails.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Failed to create logs dir " + logDirectory);
        }
        return logDirectory;
    }

    public void log(final Event event) {
        mLogger.log(java.util.logging.Level.INFO, event.toString());
    }

    public void flush() {
        mFileHandler.flush();
    }

    private static class LogMessageFormatter extends Formatter {
        private final String LINE_SEPARATOR = System.getProperty("line.separator");

        @Override
        public String format(final LogRecord record) {
            // Drops level, time and source from the LogRecord, because the Event line already
            // carries its own.
            return record.getMessage() + LINE_SEPARATOR;
        }
    }
}
