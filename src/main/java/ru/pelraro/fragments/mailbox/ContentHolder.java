/*
 * Pairs a hosted content object with the data source that handles its access events.
 */
package ru.pelraro.fragments.mailbox;

public interface ContentHolder<V extends ContentHolder.HostContent, DataSourceProvider extends AccessEventHandler> {

    interface HostContent {
    }

    V getContent();

    DataSourceProvider getDataSource();
}
