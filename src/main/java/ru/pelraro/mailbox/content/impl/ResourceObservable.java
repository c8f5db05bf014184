/*
 * Maps changed, invalidated or cleaned-up resource URIs to content types through the UriMapper. It
 * then calls the matching callback on every observer whose watched types share at least one of
 * those types. setUriMapper must run before any notify method, because the type lookup
 * dereferences the mapper.
 */
package ru.pelraro.mailbox.content.impl;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ResourceObservable", logLevel = Level.V)
public abstract class ResourceObservable extends CopyOnWriteObservable<ResourceObserver> {

	private static final Log LOG = Log.getLog(ResourceObservable.class);

	private UriMapper mUriMapper;

	public void notifyResourceChanged(Uri... uris) {
		changedUri(getTypes(uris));
	}

    @NonNull
    private Set<String> getTypes(Uri[] uris) {
        // LinkedHashSet drops duplicate types, so two URIs of the same type count once, and it
        // keeps the order in which types were first seen for the log output.
        Set<String> data = new LinkedHashSet<>();
        for (Uri uri : uris) {
            data.add(getType(uri));
        }
        return data;
    }

    public void notifyResourceInvalidated(Uri... uris) {
		invalidatedUri(getTypes(uris));
	}

    public void notifyCleanedUp(Uri ...uris) {
        cleanedUpUri(getTypes(uris));
    }

    protected String getType(Uri uri) {
        return mUriMapper.getContentType(uri);
    }

    public void changedUri(Set<String> uris) {
		for (ResourceObserver observer : getObservers()) {
			// Each observer is called at most once per notification, however many of its watched
			// types match; for example, watched {a, b} against changed {b, c} calls onChanged
			// once.
			if (CollectionUtils.containsAny(observer.getObserverTypes(), uris)) {
				observer.onChanged();
			}
		}
	}

	public void invalidatedUri(Set<String> uris) {
        LOG.d("Invalidated URI " + uris);
		for (ResourceObserver observer : getObservers()) {
			if (CollectionUtils.containsAny(observer.getObserverTypes(), uris)) {
				observer.onInvalidated();
			}
		}
	}

    public void cleanedUpUri(Set<String> uris) {
        LOG.d("CleanedUp URI " + uris);
        for (ResourceObserver observer : getObservers()) {
            if (CollectionUtils.containsAny(observer.getObserverTypes(), uris)) {
                observer.onCleanedUp();
            }
        }
    }

    public void setUriMapper(UriMapper uriMapper) {
        mUriMapper = uriMapper;
    }
}
