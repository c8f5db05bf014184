/*
 * Builds the log handler list from build-time flags for adb, file and memory logging, installs it
 * on Log and sets the constraint mode, then logs a first message. A LogTagProvider is registered
 * in the locator in both cases: the in-memory queue when memory logging is on, otherwise a
 * provider with no entries, so lookups of it find something either way. The file handler locates
 * AttachFileCache to get the logs folder.
 */
package ru.pelraro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailapp.AppDefaults;
import ru.pelraro.util.LogQueue;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SetUpApplicationLogging", logCategory = "APP")
class LoggingSetUp implements MailApplication.SetUpStep {

    @Override
    public void setUp(MailApplication app) {
        List<LogHandler> logHandlers = new ArrayList<>(2);

        if (AppDefaults.LOG_TO_ADB) {
            logHandlers.add(createAdbLogHandler());
        }

        if (AppDefaults.LOG_TO_FILE) {
            addFileHandler(logHandlers, app);
        }

        // Checked before the memory handler is added, so an in-memory queue on its own still
        // counts as silent.
        warnIfNoHandlers(logHandlers);

        if (AppDefaults.LOG_TO_MEMORY) {
            logHandlers.add(createMemoryLogHandler(app));
        } else {
            registerEmptyLogSink(app);
        }

        Log.setHandlers(logHandlers);
        applyConstraintMode();

        // Logged after the handlers are installed so the message reaches them.
        Log.getLog(LoggingSetUp.class).i("Logging initiated");
    }

    private void applyConstraintMode() {
        if (AppDefaults.FATAL_LOG_CONSTRAINTS) {
            Log.setConstraintMode(Log.ConstraintsMode.FATAL);
        } else {
            Log.setConstraintMode(Log.ConstraintsMode.NON_MODIFY);
        }
    }

    /**
     * If the log folder or file handler cannot be created, the error goes to the platform log,
     * file logging is skipped and set-up carries on.
     */
    private void addFileHandler(List<LogHandler> logHandlers, MailApplication app) {
        try {
            logHandlers.add(createFileLogHandler(app));
        } catch (IOException e) {
            android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
        }
    }

    private void warnIfNoHandlers(List<LogHandler> logHandlers) {
        if (logHandlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging", "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
    }

    private LogHandler createMemoryLogHandler(MailApplication app) {
        // Capacity passed is 409,600 (100 * 1024 * 4).
        LogQueue logQueue = new LogQueue(100 * 1024 * 4);
        Locator.from(app).register(LogTagProvider.class, logQueue);
        return logQueue;
    }

    private void registerEmptyLogSink(MailApplication app) {
        LogTagProvider tagProvider = new LogTagProvider() {
            @Override
            public List<String> getEntries() {
                return Collections.emptyList();
            }
        };
        Locator.from(app).register(LogTagProvider.class, tagProvider);
    }

    private LogHandler createFileLogHandler(MailApplication app) throws IOException {
        String dir = FileUtils.ensureDirectory(Locator.from(app).locate(AttachFileCache.class).getLogsDir()).getAbsolutePath();
        // Passes a size value of 1,048,576 (1024 * 1024) and a count of 4 to the file handler,
        // accepting every level.
        return LogHandlers.newFileLogHandler(Level.ALL, dir, 1024 * 1024, 4);
    }

    private LogHandler createAdbLogHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}
