/*
 * Base callback that leaves only the result method to implement. A cancellation is logged at debug
 * level and a failure at error level, both tagged with the listener's toString.
 */
package ru.pelraro.mailbox.arbiter;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Observer interested only in a result; a cancellation or a failure is logged.
 */
@LogConfig(logLevel = Level.D, logTag = "DoneListener")
public abstract class DoneListener<T> implements CommandCallbacks.CommandCallback<T> {

    private static final Log LOG = Log.getLog(DoneListener.class);

    @Override
    public void onCancelled() {
        LOG.d("Cancelled: " + this);
    }

    @Override
    public void onError(Exception e) {
        // The exception is logged and then swallowed; a subclass overrides this to react to it.
        LOG.e("Failed: " + this, e);
    }
}
