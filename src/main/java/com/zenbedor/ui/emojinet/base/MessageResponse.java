package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MessageInfo;

import java.util.ArrayList;

/**
 * A page of the user's reminder messages; bover is true when no older ones are left.
 */
public class MessageResponse {
    public int iTotalPage = 0;
    /**
     * Starts false, so an answer that leaves it unset reads as having more.
     */
    public boolean bover = false;
    public ArrayList<MessageInfo> msglist = new ArrayList<MessageInfo>();
}
