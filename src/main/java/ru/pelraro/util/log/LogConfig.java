/*
 * Runtime retention keeps the annotation readable through reflection on the class. An unset
 * attribute gives the default tag, level D, or an empty category.
 */
package ru.pelraro.util.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag, level and category of the {@link Log} made for the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogConfig {
    String logTag() default Log.DBG_TAG_DEFAULT;

    Level logLevel() default Level.D;

    String logCategory() default "";
}
