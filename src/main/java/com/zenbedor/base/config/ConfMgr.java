/*
 * Forwards every settings read and write to one ConfMgrImpl, created when the class loads and
 * shared by the whole app; the private constructor keeps the class from being instantiated.
 * Getters return what the implementation gives for the section and key, with the default passed
 * through, and setters return its success flag and pass doSave on unchanged.
 */
package com.zenbedor.base.config;

/**
 * The app's settings: a static front over the one ConfMgrImpl. App calls init at start-up before
 * anything reads a setting.
 */
public final class ConfMgr {

    private static final ConfMgrImpl impl = new ConfMgrImpl();

    private ConfMgr() {
    }

    public static void init() {
        impl.init();
    }

    /**
     * Goes to the same shared instance; the field is final, so a later init works on that same
     * object.
     */
    public static void release() {
        impl.release();
    }

    public static void updateServerConfig() {
        impl.updateServerConfig();
    }

    public static boolean getBoolValue(String section, String key, boolean defaultvalue) {
        return impl.getBoolValue(section, key, defaultvalue);
    }

    public static boolean setBoolValue(String section, String key, boolean value, boolean doSave) {
        return impl.setBoolValue(section, key, value, doSave);
    }

    public static String getStringValue(String section, String key, String defaultvalue) {
        return impl.getStringValue(section, key, defaultvalue);
    }

    public static boolean setStringValue(String section, String key, String value, boolean doSave) {
        return impl.setStringValue(section, key, value, doSave);
    }

    public static int getIntValue(String section, String key, int defaultvalue) {
        return impl.getIntValue(section, key, defaultvalue);
    }

    public static boolean setIntValue(String section, String key, int value, boolean doSave) {
        return impl.setIntValue(section, key, value, doSave);
    }

    public static long getLongValue(String section, String key, long defaultvalue) {
        return impl.getLongValue(section, key, defaultvalue);
    }

    public static boolean setLongValue(String section, String key, long value, boolean doSave) {
        return impl.setLongValue(section, key, value, doSave);
    }
}
