package com.zenbedor.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /** The number the text holds, or def when it holds none. */
    public static int String2Int(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // trim lets " 42 " parse. A leading + or - is accepted, and an out-of-range value
            // gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    /** Only digits, at least one. */
    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts digits from other scripts, not only 0-9.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The parts between separators, empty parts included; a null or empty text gives none. */
    public static String[] split(String s, char sep) {
        if (TextUtils.isEmpty(s)) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == sep) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The part after the last separator is always added, so "a,b," gives three parts and the
        // last is empty.
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /** The list as a JSON array text, read back by stringToList. */
    public static String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        return JsonUtils.listToJson(list);
    }

    /** Adds the items of a listToString text to the list. */
    public static void stringToList(String s, List<String> list) {
        List<String> items = JsonUtils.jsonToList(s);
        if (items != null) {
            // Appends without clearing. Text that is not a JSON array adds nothing.
            list.addAll(items);
        }
    }
}
