/*
 * Passes string and text lookups to a wrapped Resources, so subclasses can change them. The
 * superclass is built from the delegate's assets, display metrics and configuration, so any lookup
 * not overridden here is answered with those same settings.
 */
package ru.pelraro.util;

import android.content.res.Resources;

/**
 * Resources that answer from another Resources object; subclasses override lookups they serve
 * themselves.
 */
public class DelegatingResources extends Resources {
    private final Resources mDelegate;

    @SuppressWarnings("deprecation")
    public DelegatingResources(Resources delegate) {
        // The three-argument Resources constructor is deprecated, hence the suppression.
        super(delegate.getAssets(), delegate.getDisplayMetrics(), delegate.getConfiguration());
        mDelegate = delegate;
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return mDelegate.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return mDelegate.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return mDelegate.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return mDelegate.getText(id, def);
    }
}
