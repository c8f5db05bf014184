/*
 * Passes an event to onLog only when its level value is at least the configured minimum. log() is
 * final, so subclasses cannot skip the check.
 */
package ru.pelraro.util.log;

abstract class LevelConstrainedLogHandler implements LogHandler {
    private final int mMinLogLevel;

    protected LevelConstrainedLogHandler(Level level) {
        mMinLogLevel = level.getValue();
    }

    @Override
    public final void log(Event e) {
        if (mMinLogLevel <= e.getLevel().getValue()) {
            onLog(e);
        }
    }

    protected abstract void onLog(Event e);
}
