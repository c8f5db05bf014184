/*
 * Contract for loading app-wall banners and for passing their clicks, impressions and forced
 * reloads to the ad source.
 */
package ru.pelraro.appwall;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import ru.pelraro.mailbox.cmd.CommandCompleteCallback;

public interface AppwallManager {
    void loadBanners(CommandCompleteCallback callback);

    void clickBanner(NativeAppwallBanner banner);

    void showBanner(NativeAppwallBanner banner);

    void reload();
}
