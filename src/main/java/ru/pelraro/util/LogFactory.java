/*
 * Builds LogSource objects. These are an app log made of a header line followed by locator frames,
 * a single object's toString, and a composite that chains sources with a newline prefix.
 */
package ru.pelraro.util;

import android.content.Context;

public class LogFactory {

    public static LogCollector.LogSource createAppLog(Context context) {
        return new ChainedIterable(new SingleValueLogSource("Application logs:"), new LocatorFramesIterable(context));
    }

    public static LogCollector.LogSource createObjectLog(Object object) {
        return new SingleValueLogSource(object);
    }

    public static LogCollector.LogSource createCompositeLog(LogCollector.LogSource... sources) {
        return new PrefixedIterable(
                new ChainedIterable(sources),
                "\n"
        );
    }
}
