package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * The root of the app's list items. An item whose feedad is set is an ad placed in a list (a
 * FeedAD), not content; it is not kept when the item is serialized.
 */
public class CommonItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized item has feedad null and counts as content.
     */
    public transient Object feedad;
}
