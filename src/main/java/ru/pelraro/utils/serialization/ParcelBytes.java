/*
 * Writes a Parcelable into a pooled Parcel and takes its raw bytes. In the other direction, it
 * feeds bytes into a Parcel and reads an object back through a Creator.
 */
package ru.pelraro.utils.serialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, for the serializable wrappers of this package.
 */
final class ParcelBytes {

    private ParcelBytes() {
    }

    static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing fails.
            parcel.recycle();
        }
    }

    static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // After unmarshall the position sits at the end; rewinding lets the creator read from
            // the start.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
