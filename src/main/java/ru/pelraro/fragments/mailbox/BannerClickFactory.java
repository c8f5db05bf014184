/*
 * Contract that builds a click listener for a given advertising banner.
 */
package ru.pelraro.fragments.mailbox;

import android.view.View;

import ru.pelraro.mailbox.content.AdvertisingBanner;

public interface BannerClickFactory {
    View.OnClickListener createBannerClickListener(AdvertisingBanner banner);
}
