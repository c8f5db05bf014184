/*
 * Keeps the intent's marshalled bytes as its serialized state and rebuilds an Intent from them on
 * first use. equals and hashCode use only those bytes, which are taken once at construction.
 */
package ru.pelraro.utils.serialization;

import android.content.Intent;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An Intent that can be written with Java serialization. Two wrappers are equal when their
 * intents marshal to the same bytes (action, data, component, flags and extras).
 */
public class SerializableIntent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] mBytes;
    private transient Intent mIntent;

    public SerializableIntent(Intent intent) {
        mIntent = new Intent(intent);
        mBytes = ParcelBytes.marshall(mIntent);
    }

    public Intent value() {
        // The cached intent is transient, so it is null after Java deserialization and gets
        // rebuilt here.
        if (mIntent == null) {
            mIntent = ParcelBytes.unmarshall(mBytes, Intent.CREATOR);
            // Sets the loader used to read extras whose classes belong to this app.
            mIntent.setExtrasClassLoader(SerializableIntent.class.getClassLoader());
        }
        // A fresh Intent is returned on each call, so callers cannot change the cached one.
        return new Intent(mIntent);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SerializableIntent && Arrays.equals(mBytes, ((SerializableIntent) o).mBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }
}
