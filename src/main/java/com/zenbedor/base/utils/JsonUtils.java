/*
 * Parses with org.json and flattens each value to a string through valueToString, so JSON null
 * becomes "" and numbers or booleans become their text. The writing side builds a JSONObject or
 * JSONArray from maps and lists, turning Java null into JSONObject.NULL.
 */
package com.zenbedor.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON to and from flat string maps and lists. Nested objects and arrays come back as their JSON
 * text, to be read with another call; text that is not JSON of the asked kind gives null.
 */
public class JsonUtils {

    public static Map<String, String> jsonToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Whitespace around the text is trimmed before parsing; a top-level array or any other
            // non-object text throws and gives null.
            JSONObject obj = new JSONObject(json.trim());
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The key came from the object, so opt finds it; a nested value such as {"a":1} is
                // stored as its JSON text.
                map.put(key, valueToString(obj.opt(key)));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static ArrayList<String> jsonToList(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray arr = new JSONArray(json.trim());
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(valueToString(arr.opt(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String mapToJson(Map<String, String> map) {
        return mapToJsonObj(map).toString();
    }

    public static String mapObjToJson(HashMap<String, Object> map) {
        return mapToJsonObj(map).toString();
    }

    /**
     * A null map gives an empty object, written as "{}". A value that JSONObject.put rejects, such
     * as a NaN double, is logged and that key is left out while the others are kept.
     */
    public static JSONObject mapToJsonObj(Map<String, ?> map) {
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                try {
                    obj.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                } catch (JSONException ex) {
                    KwDebug.classicAssert(false, ex);
                }
            }
        }
        return obj;
    }

    public static String listToJson(List<?> list) {
        return listobjToJsonObj(list).toString();
    }

    public static JSONArray listobjToJsonObj(List<?> list) {
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (Object o : list) {
                // Null items become JSONObject.NULL, so the array keeps its length and the text
                // shows null at that index.
                arr.put(o == null ? JSONObject.NULL : o);
            }
        }
        return arr;
    }

    private static String valueToString(Object value) {
        // Both Java null and JSONObject.NULL map to "", so an absent value and an explicit null
        // read the same.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }
}
