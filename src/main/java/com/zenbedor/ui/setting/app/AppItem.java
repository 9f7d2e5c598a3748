package com.zenbedor.ui.setting.app;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/**
 * An app offered on the apps tab: its name, icon, text, package and where its APK is.
 */
public class AppItem {

    public String name;
    public String icon;
    public String des;
    public String pkg;
    public String url;
    public int size;

    /** The app a server list entry describes (keys name, icon, des, pkg, url, size). */
    public static AppItem parseApp(Map<String, String> map) {
        AppItem item = new AppItem();
        if (map == null) {
            return item;
        }
        item.name = StringUtils.getNotNullString(map.get("name"));
        item.icon = map.get("icon");
        item.des = StringUtils.getNotNullString(map.get("des"));
        item.pkg = StringUtils.getNotNullString(map.get("pkg"));
        item.url = map.get("url");
        item.size = StringUtils.String2Int(map.get("size"), 0);
        return item;
    }
}
