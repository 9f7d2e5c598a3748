/*
 * Holds one page of comment results: total and page counters, an over value, and a comment list
 * that starts empty.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.CommentInfo;

import java.util.ArrayList;

public class CommentResponse{
	/**
	 * Equals the pagesize=30 that the comment requests send.
	 */
	public final static int NumInOnePage = 30;
	public int iTotalNum = 1;
	public int iTotalPage = 0;
	public int over = 1;
	public ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
}
