/*
 * Checked exception for an entity that cannot produce its text, such as an unknown variable.
 */
package ru.pelraro.mailapp.markdown.entity;

public class PrepareEntityException extends Exception {

    private static final long serialVersionUID = 1L;

    public PrepareEntityException(String message) {
        super(message);
    }
}
