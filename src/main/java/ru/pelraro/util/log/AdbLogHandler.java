/*
 * Sends each log event to Android logcat through android.util.Log, choosing the Log method from
 * the event's level. The level given to the constructor goes to LevelConstrainedLogHandler, which
 * calls onLog. When the event carries a Throwable, the overload that also takes the Throwable is
 * used and the text comes from the event's throwable message. Otherwise the plain message is used.
 * Every line is prefixed with the emitting thread's name.
 */
package ru.pelraro.util.log;

class AdbLogHandler extends LevelConstrainedLogHandler {
    AdbLogHandler(Level mLogLevel) {
        super(mLogLevel);
    }

    @Override
    protected void onLog(final Event event) {
        final String tag = event.getTag();
        // The mode depends only on whether a Throwable is attached, not on which message field is
        // filled. Inside each case, a level other than V, D, I, W or E matches no branch, so that
        // event is dropped without output.
        switch (event.getThrowable() != null ? Mode.THROWABLE : Mode.NORMAL) {
            case THROWABLE:
                Throwable t = event.getThrowable();
                String msg = composeLogMessage(event.getEmitterThreadName(), event.getThrowableMessage());
                switch (event.getLevel()) {
                    case V:
                        v(tag, msg, t);
                        break;
                    case D:
                        d(tag, msg, t);
                        break;
                    case I:
                        i(tag, msg, t);
                        break;
                    case W:
                        w(tag, msg, t);
                        break;
                    case E:
                        e(tag, msg, t);
                        break;
                }
                break;
            case NORMAL:
                // This assigns the msg declared in the THROWABLE case, because all cases of a
                // switch share one scope. If the THROWABLE case is removed or reordered, the
                // declaration has to move here.
                msg = composeLogMessage(event.getEmitterThreadName(), event.getMessage());
                switch (event.getLevel()) {
                    case V:
                        v(tag, msg);
                        break;
                    case D:
                        d(tag, msg);
                        break;
                    case I:
                        i(tag, msg);
                        break;
                    case W:
                        w(tag, msg);
                        break;
                    case E:
                        e(tag, msg);
                        break;
                }
        }
    }

    /**
     * For example, thread "main" and message "hi" give "[tid:main] hi". A null message is
     * concatenated as the text "null".
     */
    private String composeLogMessage(String emitterThreadName, String message) {
        return "[tid:" + emitterThreadName + "] " + message;
    }

    private void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    private void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    private void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    private void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    private void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    private void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    private void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    private void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }

    private void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    private void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, msg, tr);
    }

    /**
     * Each call above writes straight to logcat and nothing is buffered here, so there is nothing
     * to flush.
     */
    @Override
    public void commit() {
        // no-op
    }

    /**
     * Selects which group of Log overloads onLog uses: the group with a Throwable argument or the
     * group without one.
     */
    private static enum Mode {
        THROWABLE,
        NORMAL
    }
}
