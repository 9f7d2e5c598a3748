package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.UserItem;

import java.util.ArrayList;

/**
 * A page of users. iTotalPage is the number of pages of the whole list.
 */
public class UserResponse {
    /**
     * Stays zero until an answer sets it. The list starts empty, not null.
     */
    public int iTotalPage = 0;
    public ArrayList<UserItem> arrList = new ArrayList<UserItem>();
}
