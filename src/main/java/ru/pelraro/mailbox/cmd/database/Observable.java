/*
 * Lets listeners follow elements being changed, inserted at a position, or removed.
 */
package ru.pelraro.mailbox.cmd.database;

public interface Observable<T> {
    void addListener(Listener<T> listener);

    public interface Listener<T> {
        void onElementChanged(T newElement, T oldElement);

        void onElementInserted(T toInsert, InsertPosition position);

        void onElementRemoved(T oldElement);
    }
}
