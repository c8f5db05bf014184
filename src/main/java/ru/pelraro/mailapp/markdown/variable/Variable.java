/*
 * A typed value with two uses: format gives the text shown, and accept passes the raw value to the
 * Visitor overload for its type.
 */
package ru.pelraro.mailapp.markdown.variable;

/**
 * A named value the plate texts and conditions can refer to, as ${/name} or as a condition's
 * field. Conditions visit it with its typed value.
 */
public abstract class Variable {

    /**
     * The visitor's result is cast to Boolean, so a visitor returning any other type makes the
     * cast throw ClassCastException.
     */
    public abstract Boolean accept(Visitor visitor) throws VariableFormatException;

    /**
     * The value as it is shown in a text.
     */
    public abstract String format();

    public interface Visitor {
        Object visit(int data) throws VariableFormatException;

        Object visit(boolean data) throws VariableFormatException;
    }

    public static class IntVariable extends Variable {

        private final int mValue;

        public IntVariable(int value) {
            mValue = value;
        }

        @Override
        public Boolean accept(Visitor visitor) throws VariableFormatException {
            // Calls visit(int), so a condition sees the plain number.
            return (Boolean) visitor.visit(mValue);
        }

        @Override
        public String format() {
            // E.g. the value 3 formats as "3".
            return String.valueOf(mValue);
        }
    }
}
