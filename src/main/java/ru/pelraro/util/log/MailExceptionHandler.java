/*
 * Wraps the uncaught-exception handler that was set before it. It logs the throwable at error
 * level with the thread's name, then calls Log.commit so buffered handlers write it out before the
 * process may end. Last, it passes the same thread and throwable to the wrapped handler.
 */
package ru.pelraro.util.log;

/**
 * Logs an uncaught exception, flushes the handlers so it reaches them, then hands it on to the
 * system's handler.
 */
@LogConfig(logLevel = Level.E, logTag = "MailExceptionHandler")
class MailExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Log LOG = Log.getLog(MailExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    MailExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LOG.e("Uncaught exception in thread " + thread.getName(), ex);
        Log.commit();
        // With no earlier handler, the exception goes no further than the log.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
