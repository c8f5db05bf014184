package ru.pelraro.utils;

public final class CastUtils {

    private CastUtils() {
    }

    /**
     * Casts the object, failing with a message that names both classes.
     */
    public static <T> T castTo(Object object, Class<T> clazz) {
        if (!clazz.isInstance(object)) {
            throw new ClassCastException(object + " must be an instance of " + clazz.getName());
        }
        return clazz.cast(object);
    }
}
