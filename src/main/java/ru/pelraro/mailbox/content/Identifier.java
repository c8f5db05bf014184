/*
 * Gives an entity access to its own id, the one the server knows it by, as opposed to a generated
 * database row id.
 */
package ru.pelraro.mailbox.content;

/**
 * An entity's own id, the one the server and the rest of the code know it by.
 */
public interface Identifier<ID> {

    ID getId();

    void setId(ID id);
}
