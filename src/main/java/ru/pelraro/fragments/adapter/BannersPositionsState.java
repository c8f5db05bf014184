/*
 * A positions state that adds a lookup of banner rows by their index among the banners; the
 * mapping itself is left to PositionsState.
 */
package ru.pelraro.fragments.adapter;

import ru.pelraro.mailbox.content.AdvertisingSettings;

/**
 * The message list's layout: mails are source 0, banners source 1, meta threads source 2 and
 * the other entries 3 and up.
 */
public class BannersPositionsState extends PositionsState {

    private static final int BANNERS_SOURCE = 1;

    private AdvertisingSettings settings;

    public BannersPositionsState(CustomIdDecorator.AdapterDecorator mainSource, ItemFactory itemFactory) {
        super(mainSource, itemFactory);
    }

    public void setSettings(AdvertisingSettings settings) {
        this.settings = settings;
    }

    /**
     * The list position of banner i, or -1 when it was not placed.
     */
    public int getBannerPosition(int i) {
        // i counts banners only; for example, getBannerPosition(0) asks where the first banner of
        // source 1 landed in the list.
        return getSourcePosition(BANNERS_SOURCE, i);
    }
}
