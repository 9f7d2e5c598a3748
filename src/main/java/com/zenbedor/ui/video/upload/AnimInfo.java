/*
 * Data holder for one video being picked or uploaded; the constructor gives description, tag and
 * time non-null defaults and sets the format to mp4.
 */
package com.zenbedor.ui.video.upload;

public class AnimInfo {
	public String des;
	public String filepath;
	public int dur;
	public String tag;
	public String thumbpath;
	public String createtime;
	public long size;
	public String format;
	public String osstoken;
	public String source;

	public AnimInfo() {
		des = "无";
		tag = "";
		createtime = "";
		format = FORMAT_MP4;
	}
	public static final String FORMAT_MP4 = "mp4";
	public static final String FORMAT_FLV = "flv";

}
