/*
 * Gathers the string names used for stored settings: three section names, many key names for app,
 * reading, tab, server-side, upload and ad settings, plus two values that are not keys, a default
 * server address and a numeric error-log limit. Nothing here holds state or behavior. Each field
 * is a compile-time constant, so code using it gets the value inlined and must be rebuilt when a
 * value changes. Stored entries are tied to the string values, not the constant names, and the two
 * often differ.
 */
package com.zenbedor.base.config;

public class ConfDef {

	public final static String  Default_Server_IP = "203.0.113.128";

	// SECTION
	public final static String SEC_APP = "appconfig";
	public final static String SEC_READPART = "readpart";
	public final static String SEC_LOG = "Log";
	
	// KEY APP
	public static final String KEY_APP_U_ID				= "appuid";
    public static final String KEY_APP_U_ID_LAST_GET    = "appuid_lastget";
	public static final String KEY_APP_DEVICE_ID		= "device_id";
	public static final String KEY_APP_USER_ID			= "user_id";
	public static final String KEY_APP_LOGIN_TYPE		= "login_type";
	public static final String KEY_APP_SHARE_TIME       = "app_share_times";
    public static final String KEY_APP_USERFANS			= "fans_num";
	public static final String KEY_APP_UMENGFANS		= "umeng_fans";
	public static final String KEY_APP_LOGIN_ID			= "login_uid";
	public static final String KEY_APP_LOGIN_UNAME		= "login_uname";
	public static final String KEY_APP_LOGIN_PIC		= "login_pic";
	public static final String KEY_APP_VIPSTATUS		= "vipstatus";
	public static final String KEY_APP_VIPDEADLINE		= "vipdeadline";
	
	public static final String KEY_APP_CHECKVIPDATE		= "checkvipdate";
	public static final String KEY_APP_FORBIDTAG		= "forbidtag";
    public static final String KEY_APP_START_TIMES      = "app_start_times";
    /**
     * KEY_APP_ANIM_TIP_TIMES ("anim_tip_times") and KEY_ANIM_TIP_TIMES ("animtiptimes") are two
     * distinct keys, so using one in place of the other reads a separate entry.
     */
    public static final String KEY_APP_ANIM_TIP_TIMES   = "anim_tip_times";
    public static final String KEY_APP_FIRST_INST_VER   = "first_inst_ver";
    public static final String KEY_APP_LATEST_INST_VER  = "latest_inst_ver";
    public static final String KEY_APP_USER_CLAIMED  = "app_user_claimed";


    public static final String KEY_APP_CLAIM_STORE_STAR_TIME  = "app_claim_store_star_times";

	
	public static final String KEY_APP_ERROR_LOG_NUM    = "error_log_num";
	public static final String KEY_APP_ERROR_LOG_LAST_TIME = "error_log_last_time";
	/**
	 * Unlike most keys here, this value is upper case, as is KEY_SL_DEBUG_VERSION's "LOG_DBG", so
	 * the exact case of the text must be kept.
	 */
	public static final String KEY_APP_ERROR_LOG_LIMIT  = "ERROR_LOG_COUNT";
	/**
	 * A number, not a key; the L suffix makes it a long, so assigning it to an int needs a cast.
	 */
	public static final long VAL_APP_ERROR_LOG_LIMIT    = 30L;
	
	
	// SL Debug Version
	public static final String KEY_SL_DEBUG_VERSION		= "LOG_DBG";
	
	public static final String KEY_PREF_HAS_SHORTCUT    = "has_shortcut";
	
	// comic prefs
	public static final String KEY_READ_PART_INDEX      = "comic_read_part"; //阅读页面指引标志
	
	public static final String KEY_HORZ_READ_NEW_TIP   = "horz_read_new_tip";
	public static final String KEY_VERT_READ_NEW_TIP   = "vert_read_new_tip";
	public static final String KEY_VERT_READ_COMIC     = "vert_read_comic";
    public static final String KEY_COMIC_TAB        = "comic_tab";
    public static final String KEY_COMMUNITY_TAB        = "community_tab";
    public static final String KEY_PIC_TAB        = "pic_tab";
    public static final String KEY_MAIN_TAB = "maintab";

	
	// http 相关配置
	public static final String KEY_SERVER_IP = "serverip";
	public static final String KEY_SERVER_UPDATE_FORCE = "server_update_force";
	public static final String KEY_UPDATEADDR = "server_updateaddr";
	public static final String KEY_UPDATEAPK = "updateapk";
	public static final String KEY_SERVER_DOWNPICFREE= "server_downpicfree";
	public static final String KEY_SERVER_RECENT_VERSION = "server_recent_version";
	/**
	 * The value ends in "you", which the constant name lacks, so code must go through this
	 * constant rather than rebuild the string from the name.
	 */
	public static final String KEY_SERVER_AUTO_GETUID = "server_autogetuidyou";

	public final static String KEY_STARTTIMES = "starttimes";
	public final static String KEY_TAPTIP = "taptip";
	public final static String KEY_TAPSAVETMP = "tapsavetmp";
	
	public final static String KEY_DOWN_COMIC = "downcomic";
	public final static String KEY_DOWN_DATE = "downdate";
	public final static String KEY_UPANIMTIME = "upanimtime";
	public final static String KEY_ANIM_TIP_TIMES = "animtiptimes";
	public final static String KEY_MUSICTIP_TIMES = "musictiptimes";

	/**
	 * The value ends in a digit the constant name does not have.
	 */
	public final static String KEY_TAGTEXT = "tagtext1";
	/**
	 * The value is spelled "taghistroy", as KEY_PLAY_ANIM_BACKGROUND's value is
	 * "playanimbackgroud". An entry written under these keys carries exactly these spellings, so
	 * changing them would point at different entries.
	 */
	public final static String KEY_TAGHISTORY = "taghistroy";
	public final static String KEY_SHOWMORETIP = "showmoretip";
	public final static String KEY_FIRST_ANIM = "firstanim";
	public final static String KEY_PLAY_ANIM_BACKGROUND = "playanimbackgroud";

	public final static String KEY_RETURNTOPTIP = "returntoptip";
	public final static String KEY_LAST_REWARDAD = "lastrewardad";

	// 漫画分类配置
	public final static String KEY_NEW_COMIC_TAG = "new_comic_tag";
	public final static String KEY_SHORTCOMIC_TIMES = "shortcomic_times";
	
	public final static String KEY_SERVER_MAX_SCAN_SIZE = "server_max_scan_size";
	
	public final static String KEY_FREEVIP_DATE = "freevipdate";
	
	public final static String KEY_FIRST_WALLPARER_MUTE = "firstwallpapermute";
	public final static String KEY_SHOWPRIVATEPOLICY = "showprivate";
	
	public final static String KEY_RECENT_MSGID = "recent_msgid";
	
	/**
	 * The name reads FROB but the value reads "forb_ip"; only the value identifies the entry.
	 */
	public final static String KEY_FROB_IP = "forb_ip";
	public static final String KEY_SHARE_APP = "share_app";
	
	public final static String KEY_FIRST_POST_FEED_TIME = "FirstPostFeedTime";
	public final static String KEY_FEED_POST_TIP = "feedposttip";
	
	// Following for Clouding
    public final static String KEY_ADMIN_TYPE = "admin_type";
	// 云端化配置项
	public final static String KEY_DEAULT_BAR = "default";
	public final static String KEY_SERVER_DEAULT_BAR = "server_default_bar";
	/**
	 * Several server keys mirror local tab keys with a "server_" prefix, such as "comic_tab" and
	 * "server_comic_tab", and each pair is two separate entries.
	 */
	public final static String KEY_SERVER_COMIC_TAB = "server_comic_tab";
	public final static String KEY_SERVER_COMMUNITY_TAB = "server_community_tab";
	public final static String KEY_SERVER_PIC_TAB = "server_pic_tab";
	public final static String KEY_SERVER_HIDE_FUBA = "server_hide_fuba";
	public final static String KEY_SERVER_FORBID_SEARCH = "server_forbid_search";
	public final static String KEY_SERVER_COMMENTPICDAY = "server_commentpicday";
	public final static String KEY_SERVER_COMMENTLIMIT = "server_commentlimit";
	public final static String KEY_SERVER_VIPCOMMENTPIC = "server_vipcommentpic";
	public final static String KEY_SERVER_TAPWORDMIN = "server_tapwordmin";
	public final static String KEY_SERVER_VIP_COMIC = "server_vip_comic";
	public final static String KEY_SERVER_FEED_LIMIT = "server_feed_limit";
	public final static String KEY_SERVER_SHOW_VIPRANK = "server_show_viprank";
	public final static String KEY_SERVER_WEIXIN = "server_weixin";
	public final static String KEY_SERVER_ONCEUPANIM = "server_onceupanim";
	public final static String KEY_SERVER_VIPLOCALANIM = "server_viplocalanim";
	public final static String KEY_SERVER_HOTFEED_DAY = "server_hotfeed_day";
	public final static String KEY_SERVER_UPLOADPIC_MAX = "server_uploadpic_max";
	/**
	 * The value contains "arr", which the constant name leaves out, and it differs from
	 * KEY_SERVER_UPLOADPIC_MAX's "server_uploadpic_max".
	 */
	public final static String KEY_SERVER_UPLOADPIC_LIMIT = "server_uploadpicarr_limit";
	public final static String KEY_SERVER_UPLOAD_MAX = "server_upload_max";
	
	//Ad Config
	public final static String KEY_AD_JSON = "ad_json";
	public final static String KEY_AD_VERSION = "ad_version";
	
	public final static String KEY_UPLOAD_ANIM_TIME = "upload_anim_time";
	public final static String KEY_UPLOAD_PIC_TIME = "upload_pic_time";
	public final static String KEY_UPLOAD_PIC_NUM = "upload_pic_num";
	
    //dailycomment for like count
    public final static String KEY_COMMENT_LIKE_ADD = "commentlikeadd";
	/**
	 * Separate from KEY_APP_SHARE_TIME, whose value is "app_share_times".
	 */
	public final static String KEY_SHARE_TOTAL_NUM = "share_total_num";
    
    public static final String KEY_NOVEL_TIP = "noveltip";
		
	public static final String KEY_MORE_ANIM_TIP_TIMES = "animmoretiptimes";
	public static final String KEY_MORE_ANIM_PARA = "animmorepara";
	public static final String KEY_ANIM_HOT_COMMENT_SHOW = "showanimhotcomment";
	
	public static final String KEY_LIFE_TAB = "life_tab";
	
	/**
	 * Separate from KEY_APP_DEVICE_ID, whose value is "device_id".
	 */
	public static final String KEY_LOCAL_DEVICE_ID = "localdeviceid";

    //slide read comic
    public final static String KEY_SLIDE_READ_COMIC = "slide_read_comic";
}
