/*
 * Callback that reports the selection and the removal of an item by its adapter position.
 */
package ru.pelraro.fragments.adapter;

public interface PositionListener {
    void onItemSelected(int adapterPosition);
    void onItemRemoved(int adapterPosition);
}
