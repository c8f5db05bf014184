/*
 * Each call runs a database command through the app's RequestArbiter and observes its result on
 * the callback executor. There a PushFilterCallback, built over the holder and the caller's
 * callback, receives it.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;

/**
 * Loads the push filters from the database into the holder.
 */
public class PushFilterLoader {

    private final Context mContext;
    private final PushFiltersHolder mHolder;

    public PushFilterLoader(Context context, PushFiltersHolder holder) {
        // Holds the application context whatever the caller passes.
        mContext = context.getApplicationContext();
        mHolder = holder;
    }

    /**
     * Starts a load; the callback, when given, hears of the filters before the holder takes them.
     */
    @SuppressWarnings("unchecked")
    public void synchronize(LoadCallback callback) {
        // A null callback becomes one that does nothing, so the observer always has one to call.
        LoadCallback loadCallback = callback != null ? callback : new LoadCallback() {
            @Override
            public void onFiltersLoaded(FilterAccessor filters) {
            }
        };
        new LoadFiltersDbCommand(mContext).execute(RequestArbiter.fromContext(mContext))
                .observe(CommandExecutors.callbackExecutor(), new PushFilterCallback(mHolder, loadCallback));
    }

    public interface LoadCallback {
        void onFiltersLoaded(FilterAccessor filters);
    }
}
