/*
 * Supplies the auth layer's minimum supported browser version. Each call reads
 * getMinSupportedSBrowserVersion from the Configuration of the repository located through the
 * stored context.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.auth.AuthConfigProvider;
import ru.pelraro.AbstractRepository;
import ru.pelraro.utils.Locator;

public class ConfigurableAuthConfigProvider implements AuthConfigProvider {
    private final Context mContext;

    public ConfigurableAuthConfigProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getMinSupportedSamsungCustomTabsVersion() {
        // Nothing is cached here, so each call sees whatever configuration the repository holds at
        // that moment.
        return Locator.from(mContext).locate(AbstractRepository.class).getConfiguration().getMinSupportedSBrowserVersion();
    }
}
