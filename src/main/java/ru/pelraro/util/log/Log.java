/*
 * Gives each class or object a logger whose tag is built once from an optional LogConfig
 * annotation, then forwards every v/i/d/w/e call with that tag to one shared static
 * CascadeLogHandler. The static methods configure that same shared handler, so handler lists,
 * filtering mode and constraints set through them apply to every Log instance at once, including
 * ones created earlier. Tags have the form "[category] tag@id", and the category and id parts are
 * dropped when empty.
 */
package ru.pelraro.util.log;

import android.text.TextUtils;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Log {

    static final String DBG_TAG_DEFAULT = "MailApplication";
    /**
     * A single process-wide handler shared by all instances and static setters, so changes made
     * through setHandlers or setConstraintMode also reach loggers already handed out.
     */
    private static final CascadeLogHandler FIRST_LEVEL_HANDLER = new CascadeLogHandler();
    private final String mTag;

    private Log(final String tag) {
        mTag = tag;
    }

    public void v(final String msg) {
        FIRST_LEVEL_HANDLER.v(mTag, msg);
    }

    public void v(final String msg, final Throwable tr) {
        FIRST_LEVEL_HANDLER.v(mTag, msg, tr);
    }

    public void i(final String msg) {
        FIRST_LEVEL_HANDLER.i(mTag, msg);
    }

    public void i(final String msg, final Throwable tr) {
        FIRST_LEVEL_HANDLER.i(mTag, msg, tr);
    }

    public void d(final String msg) {
        FIRST_LEVEL_HANDLER.d(mTag, msg);
    }

    public void d(final String msg, final Throwable tr) {
        FIRST_LEVEL_HANDLER.d(mTag, msg, tr);
    }

    public void w(final String msg) {
        FIRST_LEVEL_HANDLER.w(mTag, msg);
    }

    public void w(final String msg, final Throwable tr) {
        FIRST_LEVEL_HANDLER.w(mTag, msg, tr);
    }

    public void e(final String msg) {
        FIRST_LEVEL_HANDLER.e(mTag, msg);
    }

    public void e(final String msg, final Throwable tr) {
        FIRST_LEVEL_HANDLER.e(mTag, msg, tr);
    }

    public static void commit() {
        FIRST_LEVEL_HANDLER.commit();
    }

    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler systemDefaultExceptionHandler) {
        return new MailExceptionHandler(systemDefaultExceptionHandler);
    }

    public static void setHandlers(final List<LogHandler> logHandlers) {
        FIRST_LEVEL_HANDLER.setHandlers(logHandlers);
    }

    public static void setConstraintMode(final ConstraintsMode constraintsMode) {
        FIRST_LEVEL_HANDLER.setFilterStrategy(constraintsMode.getStrategy());
    }

    /**
     * Adds to whichever strategy the shared handler holds at the moment of the call.
     */
    public static void addConstraint(final FilteringStrategy.Constraint constraint) {
        FIRST_LEVEL_HANDLER.getFilteringStrategy().addConstraint(constraint);
    }

    /**
     * Reads the annotation on the given class only, not its superclasses, and passes a null id, so
     * the tag has no @ suffix; an unannotated class gets "MailApplication".
     */
    public static Log getLog(final Class<?> clazz) {
        final LogConfig logConfig = clazz.getAnnotation(LogConfig.class);
        return new Log(getTagString(
                logConfig == null ? DBG_TAG_DEFAULT : logConfig.logTag(),
                logConfig == null ? "" : logConfig.logCategory(),
                null));
    }

    /**
     * Unlike the class overload, this searches superclasses for LogConfig and appends the object's
     * identity hash code, so two instances of one class get distinct tags, e.g.
     * "MailApplication@12345678" for an unannotated object.
     */
    public static Log getLog(final Object object) {
        final LogConfig logConfig = findLogData(object);
        return new Log(getTagString(
                logConfig == null ? DBG_TAG_DEFAULT : logConfig.logTag(),
                logConfig == null ? "" : logConfig.logCategory(),
                String.valueOf(System.identityHashCode(object))));
    }

    private static LogConfig findLogData(final Object object) {
        // Walks upward from the runtime class and stops before Object, so the nearest annotated
        // class wins: an annotation on a subclass shadows one on its parent.
        for (Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            final LogConfig logData = clazz.getAnnotation(LogConfig.class);
            if (logData != null) {
                return logData;
            }
        }
        return null;
    }

    /**
     * Example: tag "A", category "net" and id "42" give "[net] A@42"; TextUtils.isEmpty treats
     * null as empty, so a null or empty category or id leaves its part out.
     */
    private static String getTagString(
            final String logTag,
            final String logCategory,
            final String id) {
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(logCategory)) {
            builder.append("[").append(logCategory).append("] ");
        }
        builder.append(logTag);
        if (!TextUtils.isEmpty(id)) {
            builder.append("@").append(id);
        }
        return builder.toString();
    }

    /**
     * Maps each mode to a filtering strategy from FilteringStrategies, which setConstraintMode
     * installs on the shared handler.
     */
    public enum ConstraintsMode {
        NON_MODIFY {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getNonModifyingFilteringStrategy();
            }
        },
        FILTER {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFilterSensitiveDataStrategy();
            }
        },
        FATAL {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFatalSensitiveDataStrategy();
            }
        };

        abstract FilteringStrategy<Event> getStrategy();
    }
}
