package ru.pelraro.mailbox.content.cache;

import android.content.res.Configuration;

import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;

/**
 * Remote replacements of packaged resources, looked up by resource name for a configuration.
 */
public interface ResourceMemcache {

    /**
     * The replacement text, or null to use the packaged string.
     */
    String getString(String resourceName, Configuration configuration);

    /**
     * The URL of the replacement picture, or null.
     */
    String getDrawable(String resourceName, Configuration configuration);

    String putString(StringResEntry entry);

    String putDrawable(DrawableResEntry entry);

    void invalidate();
}
