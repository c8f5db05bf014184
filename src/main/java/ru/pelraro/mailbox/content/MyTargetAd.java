/*
 * Read-only view of one advertisement: its image and icon URLs, text, rating, call-to-action
 * label, and the image downloader to use.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;

public interface MyTargetAd {

    String getImageUrl();

    AvatarDownloader getAvatarDownloader();

    CharSequence getDescription();

    String getTitle();

    double getRating();

    String getIconUrl();

    CharSequence getCtaTitle();

}
