/*
 * Checked exception a Visitor may throw when a variable's value does not suit it.
 */
package ru.pelraro.mailapp.markdown.variable;

public class VariableFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public VariableFormatException(String message) {
        super(message);
    }
}
