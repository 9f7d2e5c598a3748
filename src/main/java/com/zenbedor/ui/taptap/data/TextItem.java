package com.zenbedor.ui.taptap.data;

import java.io.Serializable;

/**
 * One line of a story, said by the character with id roleid.
 */
public class TextItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int roleid;
    public String text;

    /**
     * A separate item with the same speaker and text. Changing either copy leaves the other as it
     * was.
     */
    @Override
    public TextItem clone() {
        TextItem item = new TextItem();
        item.roleid = roleid;
        item.text = text;
        return item;
    }
}
