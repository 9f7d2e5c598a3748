/*
 * Copies an object by writing it with Java serialization to an in-memory byte stream and reading
 * it back, so every reachable non-transient field is copied rather than shared.
 */
package com.zenbedor.base.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {

    /** A deep copy made by serializing the object; null when it can't be copied. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            // Any failure, such as a field whose class isn't Serializable, is swallowed and gives
            // null, the same result as a null input.
            return null;
        }
    }
}
