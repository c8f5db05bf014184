/*
 * Resource observer for push filter groups and items, watching both their list and single-item
 * content types; any change to them triggers a full resync of the push filter registry.
 */
package ru.pelraro;

import ru.pelraro.mailbox.content.impl.ResourceObserver;

public class PushFilterObserver extends ResourceObserver {

    private final PushFilterRegistry pushFilters;

    public PushFilterObserver(PushFilterRegistry pushFilters) {
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_item",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_item");
        this.pushFilters = pushFilters;
    }

    @Override
    public void onChanged() {
        // Uses the same null-argument synchronize call that the data manager set-up makes at
        // start-up.
        pushFilters.getSynchronizer().synchronize(null);
    }
}
