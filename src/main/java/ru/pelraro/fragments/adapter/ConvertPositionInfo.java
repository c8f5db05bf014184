/*
 * Holds three values fixed at construction with no range or null checks, so a null id or a
 * negative position passes through unchanged to whoever reads it.
 */
package ru.pelraro.fragments.adapter;

/**
 * Where one row of a composite list comes from: the position inside its source adapter, the
 * source's index, and the row's id (what keeps the row's place when the sources change).
 */
public class ConvertPositionInfo<T> {

    private final int position;
    private final int adapterIndex;
    private final T id;

    public ConvertPositionInfo(int position, int adapterIndex, T id) {
        this.position = position;
        this.adapterIndex = adapterIndex;
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public int getAdapterIndex() {
        return adapterIndex;
    }

    public T getId() {
        return id;
    }
}
