package com.zenbedor.base.bean;

/**
 * A reminder message of the user.
 */
public class MessageInfo extends CommonItem {

    private static final long serialVersionUID = 1L;

    public int msgid;
    public int type;
}
