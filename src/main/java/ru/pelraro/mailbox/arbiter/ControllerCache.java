/*
 * Keeps one CacheController per class, creating it through the class's no-argument constructor the
 * first time getOrCreate asks for it.
 */
package ru.pelraro.mailbox.arbiter;

import java.util.Hashtable;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CacheController;

public class ControllerCache {

    private final Map<Class<? extends CacheController>, CacheController> controllers = new Hashtable<>();

    public <T extends CacheController> T getOrCreate(Class<T> controller) {
        CacheController instance = controllers.get(controller);
        if (instance == null) {
            instance = create(controller);
            controllers.put(controller, instance);
        }
        // The cast holds because the only put stores an instance created from the key class
        // itself.
        return (T) instance;
    }

    public <T extends CacheController> T getIfPresent(Class<T> controller) {
        // Returns null when getOrCreate was never called for this class; never creates one.
        return (T) controllers.get(controller);
    }

    private CacheController create(Class<? extends CacheController> controller) {
        try {
            return (CacheController) controller.newInstance();
        } catch (InstantiationException e) {
            // Reflection failures, e.g. no no-argument constructor or one that can't be accessed,
            // are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
