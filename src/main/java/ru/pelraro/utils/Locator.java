package ru.pelraro.utils;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service registry of the application: one per application context, filled by the set-up steps.
 */
public class Locator {
    private static final Map<Context, Locator> sLocators = new WeakHashMap<>();

    private final Context mApplicationContext;
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    private Locator(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static Locator from(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sLocators) {
            Locator locator = sLocators.get(app);
            if (locator == null) {
                locator = new Locator(app);
                sLocators.put(app, locator);
            }
            return locator;
        }
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public <T> void register(Class<T> clazz, T service) {
        mServices.put(clazz, service);
    }

    /**
     * Returns the service registered under the class, or null when none is.
     */
    @SuppressWarnings("unchecked")
    public <T> T locate(Class<T> clazz) {
        return (T) mServices.get(clazz);
    }
}
