package com.zenbedor.mod.list;

/**
 * The comic lists; ListMgrImpl makes each list's storage id from the ordinal.
 */
public enum ListType {
    /**
     * Keep this order and add new lists at the end, because a list's storage id comes from its
     * ordinal.
     */
    LIST_RESTORE("收藏"),
    LIST_RECENT("最近阅读"),
    LIST_DOWNLOAD("下载"),
    LIST_SCORE("评分");

    private final String typeName;

    ListType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
