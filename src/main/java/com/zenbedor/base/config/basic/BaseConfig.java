/*
 * Declares the operations of a grouped text config (reading, writing, renaming and deleting groups
 * and items, and writing all of it to a named file or a stream) and keeps the app and vendor
 * names, which stay settable after construction.
 */
package com.zenbedor.base.config.basic;

import java.io.OutputStream;

/**
 * A config made of named groups of named text items, with the app and vendor it belongs to.
 */
public abstract class BaseConfig {

    private String mAppName;
    private String mVendorName;

    public BaseConfig(String appName, String vendorName) {
        mAppName = appName;
        mVendorName = vendorName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getVendorName() {
        return mVendorName;
    }

    public void setVendorName(String vendorName) {
        mVendorName = vendorName;
    }

    public abstract boolean deleteAll();

    public abstract boolean deleteGroup(String groupName);

    public abstract boolean deleteItem(String groupName, String itemName, boolean deleteEmptyGroup);

    public abstract boolean flush(String fileName);

    public abstract boolean hasGroup(String key);

    /**
     * Here and in readString and writeString, key names the group and option the item within it.
     */
    public abstract boolean hasItem(String key, String option);

    public abstract String readString(String key, String option, String defValue);

    public abstract boolean renameGroup(String oldGroupName, String newGroupName);

    public abstract boolean renameItem(String sectionName, String oldItemName, String newItemName);

    public abstract boolean save(OutputStream stm);

    public abstract boolean writeString(String key, String option, String value, String comment);
}
