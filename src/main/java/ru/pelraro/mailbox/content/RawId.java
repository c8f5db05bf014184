package ru.pelraro.mailbox.content;

/**
 * The row id the database generates for an entity.
 */
public interface RawId<ID> {

    ID getGeneratedId();

    void setGeneratedId(ID id);
}
