package com.zenbedor.base.bean;

/**
 * An item of the follow feed; type tells which kind of content it is (2 = video).
 */
public class FollowItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int type;
    public int followid;

    /**
     * Subclasses such as PicItem override this to key by their own id.
     */
    public int hashCodeEx() {
        return followid;
    }
}
