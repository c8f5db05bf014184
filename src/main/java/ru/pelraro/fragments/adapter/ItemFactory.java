/*
 * Wraps a real position, an adapter position and an id into a new ConvertPositionInfo.
 */
package ru.pelraro.fragments.adapter;

public class ItemFactory {
    public ConvertPositionInfo<?> createItem(CustomIdDecorator.Adapter adapter, int realPos, int adapterPos, Comparable id) {
        return new ConvertPositionInfo<>(realPos, adapterPos, id);
    }
}
