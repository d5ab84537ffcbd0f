/*
 * Static helpers for persistent objects. One counts a collection's size and one copies an array
 * element by element through each object's copy method. The last makes a deep copy by a Java
 * serialization round-trip, which duplicates the whole graph reachable through non-transient
 * fields.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Counting and copying of persistent objects.
 */
class PersistentObjectHelper {

    private PersistentObjectHelper() {
    }

    static int count(Collection<?> collection) {
        return collection.size();
    }

    static <T extends APersistentObject> T[] copies(Class<T> arrayType, T[] source) {
        if (source == null) {
            return null;
        }
        // The array is created with arrayType as its runtime component type, which keeps the
        // unchecked cast to T[] valid when callers store into it.
        T[] copies = (T[]) Array.newInstance(arrayType, source.length);
        for (int i = 0; i < source.length; i++) {
            // Null slots stay null, and a null source array returns null rather than an empty
            // array.
            copies[i] = source[i] == null ? null : (T) source[i].copy();
        }
        return copies;
    }

    /**
     * @return a deep copy of {@code source}, made by serializing it
     */
    static APersistentObject createCopy(APersistentObject source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            // Closing flushes the object stream's buffer into bytes; reading before that could
            // miss written data.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (APersistentObject) in.readObject();
        } catch (IOException e) {
            // Both checked failures surface as an unchecked IllegalStateException with the cause
            // kept; a reachable field that is not serializable is one example.
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
