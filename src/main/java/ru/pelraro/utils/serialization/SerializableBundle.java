/*
 * Keeps the bundle's marshalled bytes as its serialized state and rebuilds a Bundle from them
 * lazily. equals and hashCode use only those bytes.
 */
package ru.pelraro.utils.serialization;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A Bundle that can be written with Java serialization. Two wrappers are equal when their
 * bundles marshal to the same bytes.
 */
public class SerializableBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] mBytes;
    private transient Bundle mBundle;

    public SerializableBundle(Bundle bundle) {
        mBundle = new Bundle(bundle);
        // The bytes are taken once, at construction, so equality reflects the bundle as it was at
        // that moment.
        mBytes = ParcelBytes.marshall(mBundle);
    }

    public Bundle value() {
        // The cached bundle is transient, so after Java deserialization it is null and gets
        // rebuilt here on first use.
        if (mBundle == null) {
            mBundle = ParcelBytes.unmarshall(mBytes, Bundle.CREATOR);
            mBundle.setClassLoader(SerializableBundle.class.getClassLoader());
        }
        // A fresh Bundle is returned on each call, so the cached one is never handed out.
        return new Bundle(mBundle);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SerializableBundle && Arrays.equals(mBytes, ((SerializableBundle) o).mBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }
}
