/*
 * Wraps a Callable in a Step that can carry a failure handler. from binds a chain to a context,
 * withCallable makes a Step, onFailure attaches the handler, and execute runs the callable on the
 * calling thread. When the callable throws, execute logs the throwable with the context in the
 * message. It then returns the handler's value, or, if no handler is set, rethrows it wrapped in
 * an IllegalStateException.
 */
package ru.pelraro.fragments.utils;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.FailureCallback;

/**
 * Runs a step and hands any throwable it raises (errors included) to a failure callback instead
 * of letting it crash the caller; execute returns the step's result, or the callback's.
 */
@LogConfig(logLevel = Level.D, logTag = "AsyncChain")
public class AsyncChain {

    private static final Log LOG = Log.getLog(AsyncChain.class);

    /**
     * Used only to label the failure log line.
     */
    private final Context context;

    private AsyncChain(Context context) {
        this.context = context;
    }

    public static AsyncChain from(Context context) {
        return new AsyncChain(context);
    }

    public <R> Step<R> withCallable(Callable<R> callable) {
        return new Step<>(callable);
    }

    /**
     * An inner (non-static) class so that the log line can reach the chain's context.
     */
    public class Step<R> {
        private final Callable<R> callable;
        /**
         * Null until onFailure is called; calling onFailure again replaces the earlier handler.
         */
        private FailureCallback<Throwable, R> failureCallback;

        private Step(Callable<R> callable) {
            this.callable = callable;
        }

        public Step<R> onFailure(FailureCallback<Throwable, R> failureCallback) {
            this.failureCallback = failureCallback;
            return this;
        }

        public R execute() {
            try {
                return callable.call();
            } catch (Throwable t) {
                LOG.e("Step failed in " + context, t);
                if (failureCallback == null) {
                    throw new IllegalStateException(t);
                }
                // Anything the handler itself throws is not caught here and reaches the caller of
                // execute.
                return failureCallback.call(t);
            }
        }
    }
}
