package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.utils.Locator;

/**
 * Reporter base class; a concrete instance is obtained from the Locator via from().
 */
public abstract class Reporter extends BaseAppReporter<Reporter.ReporterListener> {

    public Reporter(@NonNull Context appContext) {
        super(appContext);
    }

    /**
     * Returns {@link Reporter} located from the given context
     *
     * @param context Context to locate the reporter from
     * @return {@link Reporter} instance
     */
    public static Reporter from(@NonNull Context context) {
        return Locator.from(context).locate(Reporter.class);
    }

    /**
     * Builder-style listener type; self() returns the builder for chaining.
     */
    public interface ReporterListener extends BaseAppReporter.Builder<ReporterListener> {
        ReporterListener self();
    }

    public abstract void flush();
}
