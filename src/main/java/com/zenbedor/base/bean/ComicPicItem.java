package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * One page of a chapter, with its addresses: url and url1 to view, downurl and downurl1 to
 * save, referurl to send as the referrer.
 */
public class ComicPicItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String url;
    public String url1;
    public String downurl;
    public String downurl1;
    public String referurl;
    public int page;
    public int size;
    public int ptype;
    public float percent;
    public boolean bfail;

    @Override
    public ComicPicItem clone() {
        try {
            // A shallow copy is independent here, since every field is a primitive or a String,
            // which can't change.
            return (ComicPicItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
