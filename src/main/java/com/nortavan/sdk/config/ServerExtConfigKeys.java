/*
 * Builds KEYS once, at class load, by reflecting over this class's own declared fields and
 * collecting each one whose value is a String.
 */
package com.nortavan.sdk.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.nortavan.s.sdk.common.log.Logger;

public final class ServerExtConfigKeys {
    /**
     * Declared before the static block, so it already exists when the block runs; being a List, it
     * never adds itself.
     */
    public static final List<String> KEYS = new ArrayList<String>();

    static {
        Field[] fields = ServerExtConfigKeys.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            try {
                // Reading with a null target only works for static fields. An instance field would
                // throw a NullPointerException that is not caught here, failing class
                // initialization.
                Object value = field.get(null);
                if (value != null && value instanceof String) {
                    KEYS.add((String) value);
                }
            } catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        }
    }

	public static void logKeys() {
		// Logs each key with its index; the order follows getDeclaredFields, which is not
		// guaranteed.
		for (int i = 0; i < KEYS.size(); i++) {
			Logger.d("ServerExtConfigKeys", "value(" + i + ")" + KEYS.get(i));
		}
    }

}
