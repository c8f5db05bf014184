/*
 * Lets through only rows of the main source and returns null for all others.
 */
package ru.pelraro.fragments.adapter;

/**
 * The outbox lists only the mails waiting to be sent: rows of the other sources (banners, meta
 * threads, plates) are left out.
 */
public class OutboxItemFactory extends ItemFactory {

    @Override
    public ConvertPositionInfo<?> createItem(CustomIdDecorator.Adapter adapter, int realPos, int adapterPos, Comparable id) {
        // adapterPos carries the source id, and 0 is the main source, so only main rows get an
        // item.
        return adapterPos == 0 ? super.createItem(adapter, realPos, adapterPos, id) : null;
    }
}
