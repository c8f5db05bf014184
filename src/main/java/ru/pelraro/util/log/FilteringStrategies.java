/*
 * Three shared strategies that process an Event's message before it is logged.
 * FilterSensitiveDataStrategy passes the message through every registered constraint in turn and
 * stores the result back on the event. Constraints live in a map keyed by hashCode, and an array
 * snapshot is republished after each new key so filter() can read without locking.
 * FatalSensitiveDataStrategy wraps each added constraint so that any change it would make throws
 * instead. NonModifyingStrategy returns events untouched.
 */
package ru.pelraro.util.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Реализация стратегий фильтрации.
 * <p/>
 * Стратегии защиты сообщений лога от конфиденциальных данных.
 */
class FilteringStrategies {

    /**
     * Static singletons: constraints added through a getter accumulate for every caller of that
     * getter.
     */
    private static final FilteringStrategy<Event> sNonModifyingFilteringStrategy = new NonModifyingStrategy();
    private static final FilteringStrategy<Event> sFilterSensitiveDataStrategy = new FilterSensitiveDataStrategy();
    private static final FilteringStrategy<Event> sFatalSensitiveDataStrategy = new FatalSensitiveDataStrategy();

    static FilteringStrategy<Event> getNonModifyingFilteringStrategy() {
        return sNonModifyingFilteringStrategy;
    }

    static FilteringStrategy<Event> getFilterSensitiveDataStrategy() {
        return sFilterSensitiveDataStrategy;
    }

    static FilteringStrategy<Event> getFatalSensitiveDataStrategy() {
        return sFatalSensitiveDataStrategy;
    }

    /**
     * Стратегия защиты логов от конфиденциальных данных.
     * Удаляет конфиденциальные данные из сообщений лога.
     */
    static class FilterSensitiveDataStrategy implements FilteringStrategy<Event> {
        /**
         * Keyed by hashCode, so a constraint whose hash equals one already stored is dropped even
         * if equals() would say they differ.
         */
        private final ConcurrentHashMap<Integer, Constraint> mConstraints = new ConcurrentHashMap<Integer, Constraint>();
        /**
         * Replaced as a whole array, never edited, so filter() iterates a stable snapshot while
         * addConstraint runs.
         */
        private volatile Constraint[] mLatestConstraintsSnapshot = new Constraint[0];

        @Override
        public Event filter(Event e) {
            final String msg = e.getMessage();
            if (msg == null) {
                return e;
            }
            String filteredMsg = msg;
            for (Constraint constraint : mLatestConstraintsSnapshot) {
                filteredMsg = constraint.apply(filteredMsg);
            }
            e.setMessage(filteredMsg);
            return e;
        }

        @Override
        public void addConstraint(Constraint constraint) {
            final int key = constraint.hashCode();
            if (mConstraints.putIfAbsent(key, constraint) == null) {
                mLatestConstraintsSnapshot = mConstraints.values().toArray(new Constraint[0]);
            }
        }

        /**
         * Returns the live snapshot array itself.
         */
        Constraint[] getConstraints() {
            return mLatestConstraintsSnapshot;
        }
    }

    /**
     * Стратегия защиты логов от конфиденциальных данных.
     * Бездействует.
     */
    private static class NonModifyingStrategy implements FilteringStrategy<Event> {
        @Override
        public Event filter(Event e) {
            return e;
        }

        /**
         * Ignores constraints, so this strategy never filters anything.
         */
        @Override
        public void addConstraint(Constraint constraint) {
        }
    }

    /**
     * Стратегия защиты логов от конфиденциальных данных.
     * В случае обнаружения конфиденциальных данных, валит приложение
     */
    private static class FatalSensitiveDataStrategy extends FilterSensitiveDataStrategy {
        @Override
        public void addConstraint(Constraint constraint) {
            // The stored key is the wrapper's hashCode, which PunishingConstraint does not
            // override, so adding the same constraint twice stores it twice.
            super.addConstraint(new PunishingConstraint(constraint));
        }

        private static class PunishingConstraint implements Constraint {
            private final Constraint mConstraint;

            private PunishingConstraint(Constraint constraint) {
                mConstraint = constraint;
            }

            /**
             * Throws when the wrapped constraint would change the text. Example: a text constraint
             * "Otto" turns "name:Otto" into "name:***", the strings differ, and the exception is
             * logged under tag "SensitiveData" and thrown. Text that is left unchanged is returned
             * as is.
             */
            @Override
            public String apply(String input) {
                String msg = mConstraint.apply(input);
                if (!msg.equals(input)) {
                    LogConstraintViolationException e = new LogConstraintViolationException(msg);
                    android.util.Log.e("SensitiveData", "Violation", e);
                    throw e; //you shall not pass
                } else {
                    return msg;
                }
            }
        }
    }

    /**
     * Unchecked, so it propagates out of filter() to whoever logged the event.
     */
    public static class LogConstraintViolationException extends IllegalArgumentException {
        public LogConstraintViolationException(String filteredMsg) {
            // The message contains the filtered text; the constraint is left out, as its text may
            // name the restricted value.
            super("Log msg contains restricted value. Log msg: {" + filteredMsg + '}');
        }
    }
}
