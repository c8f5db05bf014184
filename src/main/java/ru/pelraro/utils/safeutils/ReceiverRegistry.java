/*
 * Registers and unregisters broadcast receivers on the application context through deferred
 * operations, which run only when execute is called. A static set, shared by every instance,
 * records which receivers are registered. A second register is therefore skipped, and so is an
 * unregister with no matching register. Any RuntimeException from the context is logged instead of
 * thrown.
 */
package ru.pelraro.utils.safeutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Registers receivers on the application context without throwing: registering a receiver twice
 * or unregistering one that is not registered does nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "ReceiverRegistry")
public final class ReceiverRegistry {
    private static final Log LOG = Log.getLog(ReceiverRegistry.class);
    /**
     * Weak keys, so a receiver that nothing else references drops out of the set by itself. All
     * access to the set happens while holding its lock.
     */
    private static final Set<BroadcastReceiver> sRegistered = Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>());

    private final Context mContext;

    private ReceiverRegistry(Context context) {
        mContext = context;
    }

    public static ReceiverRegistry from(Context context) {
        // Falls back to the given context when it has no application context.
        return new ReceiverRegistry(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public Operation register(final BroadcastReceiver receiver, final IntentFilter filter) {
        return new Operation() {
            @Override
            void run() {
                synchronized (sRegistered) {
                    // Checking and registering under one lock keeps two threads from both
                    // registering the same receiver.
                    if (sRegistered.add(receiver)) {
                        mContext.registerReceiver(receiver, filter);
                    }
                }
            }
        };
    }

    public Operation unregister(final BroadcastReceiver receiver) {
        return new Operation() {
            @Override
            void run() {
                synchronized (sRegistered) {
                    if (sRegistered.remove(receiver)) {
                        mContext.unregisterReceiver(receiver);
                    }
                }
            }
        };
    }

    public abstract static class Operation {
        abstract void run();

        /**
         * The only public way to run an operation, since run is package-private.
         */
        public void execute() {
            try {
                run();
            } catch (RuntimeException e) {
                LOG.e("Receiver operation failed", e);
            }
        }
    }
}
