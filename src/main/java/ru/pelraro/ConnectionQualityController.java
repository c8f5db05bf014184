/*
 * Picks and runs one Callable by connection quality. execute() reads the quality from the
 * ConnectionQualityProvider in the Locator on every call. It then walks the qualities from best to
 * worst and runs the first registered action at or below the current one, returning its result.
 * The Builder collects the actions in an EnumMap keyed by quality.
 */
package ru.pelraro;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Runs the action registered for the best quality the current connection reaches; nothing runs
 * when the connection is below every registered quality or unknown.
 */
@LogConfig(logLevel = Level.D, logTag = "ConnectionQualityController")
public class ConnectionQualityController<T> {

    private static final Log LOG = Log.getLog(ConnectionQualityController.class);
    // From the best to the worst; UNKNOWN reaches none of them.
    private static final ConnectionQuality[] ORDER = {ConnectionQuality.EXCELLENT, ConnectionQuality.GOOD,
            ConnectionQuality.MODERATE, ConnectionQuality.POOR};

    private final Context mContext;
    private final Map<ConnectionQuality, Callable<? extends T>> mActions;

    private ConnectionQualityController(Context context, Map<ConnectionQuality, Callable<? extends T>> actions) {
        mContext = context;
        mActions = actions;
    }

    public T execute() {
        ConnectionQualityProvider provider = Locator.from(mContext).locate(ConnectionQualityProvider.class);
        // When no provider is registered the quality counts as UNKNOWN, so execute() returns null.
        ConnectionQuality current = provider == null ? ConnectionQuality.UNKNOWN : provider.getConnectionQuality();
        boolean reached = false;
        for (ConnectionQuality quality : ORDER) {
            // Once the current quality is met the flag stays set, so lower qualities act as
            // fallbacks. Example: current GOOD with actions for EXCELLENT and MODERATE skips
            // EXCELLENT, finds no action for GOOD, and runs MODERATE.
            reached |= quality == current;
            Callable<? extends T> action = mActions.get(quality);
            if (reached && action != null) {
                try {
                    return action.call();
                } catch (Exception e) {
                    // A failing action gives null; lower qualities are not tried.
                    LOG.e("Action for " + quality + " failed", e);
                    return null;
                }
            }
        }
        return null;
    }

    public static class Builder<T> {

        private final Context mContext;
        private final Map<ConnectionQuality, Callable<? extends T>> mActions = new EnumMap<>(ConnectionQuality.class);

        public Builder(Context context) {
            // Keeps the application context, so the controller does not hold an activity.
            mContext = context.getApplicationContext();
        }

        public Builder<T> addAction(ConnectionQuality quality, Callable<? extends T> action) {
            // A second action for the same quality replaces the first.
            mActions.put(quality, action);
            return this;
        }

        public ConnectionQualityController<T> build() {
            return new ConnectionQualityController<>(mContext, mActions);
        }
    }
}
