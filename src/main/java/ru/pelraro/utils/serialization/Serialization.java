/*
 * Converts Serializable values to byte arrays with ObjectOutputStream and back with
 * ObjectInputStream. Write failures become an unchecked IllegalArgumentException. Read failures
 * are logged and give null, so a null result cannot be told apart from a serialized null.
 */
package ru.pelraro.utils.serialization;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Java serialization to and from byte arrays, for values carried in intents and job extras.
 */
@LogConfig(logLevel = Level.D, logTag = "Serialization")
public final class Serialization {
    private static final Log LOG = Log.getLog(Serialization.class);

    private Serialization() {
    }

    public static byte[] serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream output = new ObjectOutputStream(bytes);
            output.writeObject(value);
            // Closing flushes the object stream's buffered data into the byte array; bytes read
            // before that could be incomplete.
            output.close();
        } catch (IOException e) {
            // A value with a non-serializable field fails here, because NotSerializableException
            // is an IOException.
            throw new IllegalArgumentException("Cannot serialize " + value, e);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null for null or unreadable bytes.
     */
    @Nullable
    public static Object deserialize(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return input.readObject();
            } finally {
                input.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            LOG.e("Cannot deserialize", e);
            return null;
        }
    }
}
