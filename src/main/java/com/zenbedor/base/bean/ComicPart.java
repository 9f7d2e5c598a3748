package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * A chapter of a comic; its pictures are listed at sectionurl.
 */
public class ComicPart implements Serializable {

    /**
     * Fixed so serialized chapters stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String sectionurl;
    public int index;
    public int pageSum;
    public int type;
    public boolean bNew;
}
