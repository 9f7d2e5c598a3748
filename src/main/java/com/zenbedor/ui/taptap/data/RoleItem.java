package com.zenbedor.ui.taptap.data;

import java.io.Serializable;

/**
 * A character of a story: its name and face picture (a local file while making the story, the
 * uploaded picture's token and address afterwards).
 */
public class RoleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String facepath;
    public String faceurl;
    public String thumbpath;
    public String ossToken;

    /**
     * A field-by-field copy into a new item. The strings are shared, but strings can't change, so
     * later edits to either item's fields leave the other unchanged.
     */
    @Override
    public RoleItem clone() {
        RoleItem item = new RoleItem();
        item.id = id;
        item.name = name;
        item.facepath = facepath;
        item.faceurl = faceurl;
        item.thumbpath = thumbpath;
        item.ossToken = ossToken;
        return item;
    }
}
