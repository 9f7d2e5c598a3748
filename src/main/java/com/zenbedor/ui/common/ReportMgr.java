/*
 * Keeps one shared record of the pictures, videos, feed posts, comics and comments the user has
 * reported or hidden, and runs the dialogs that create those reports. Each report method opens a
 * single-choice dialog whose listener writes the chosen row into the shared reportWhich field, and
 * the positive button maps that row to a reason and calls the matching add method. The add methods
 * record the item's id in an in-memory list; the picture, video and feed ones also send a GET
 * request on a pool thread that clears a busy flag when it returns. loadReport and saveReport move
 * the picture, video, feed and comic lists to and from a JSON file, and the is-reported checks
 * read those lists so callers can hide items.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IReportObserver;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 举报管理
public class ReportMgr {

	/**
	 * Prefix of every report request URL built in this class.
	 */
	private static final String MAKE_SITE = "http://app.example/php";

	/**
	 * Held between forbidPic opening its dialog and mLsn1 reading its tags after the user taps a
	 * button.
	 */
	PicItem forbidPic;
	/**
	 * Each report dialog stores its item in one of these fields so its button listener can read it
	 * later; opening another dialog of the same kind overwrites it.
	 */
	PicItem reportPic;
	VideoItem reportanim;
	CommentInfo reportcomment;
	FeedItem reportFeed;
	/**
	 * Shared busy flag for picture, video and feed requests: set before the request job starts and
	 * cleared by that job after the HTTP call. While it is set, all three add methods refuse a new
	 * report.
	 */
	boolean breporting = false;
	/**
	 * Comic entries are the rid values as they are; picture, video and feed entries are numeric
	 * ids turned into strings.
	 */
	private ArrayList<String> reportcomicarr = new ArrayList<String>();
	private ArrayList<String> reportpicarr = new ArrayList<String>();
	/**
	 * Entries have the form type_rid, so the same rid under two types counts as two separate
	 * reports.
	 */
	private ArrayList<String> reportcommentarr = new ArrayList<String>();
	private ArrayList<String> reportanimarr = new ArrayList<String>();
	private ArrayList<String> reportfeedarr = new ArrayList<String>();
	String commenttype;
	/**
	 * Row chosen in whichever dialog is open, -1 meaning none; every dialog resets it to -1 before
	 * showing.
	 */
	int reportWhich;
	boolean breportingcomment;
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInst as the only way
	 * to reach it.
	 */
	private static ReportMgr instance = new ReportMgr();

	public static ReportMgr getInst() {
		return instance;
	}

	private ReportMgr() {
	}

	/**
	 * Adds the trimmed tags of forbidPic as one entry to the comma-separated forbidtag config
	 * value, unless the tags already contain an existing entry. With stored "cat,dog", tags "black
	 * cat" add nothing, while tags "bird" store "cat,dog,bird". Empty tags do nothing.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (!TextUtils.isEmpty(forbidPic.tags)) {
				String tag = forbidPic.tags.trim();
				String tags = ConfMgr.getStringValue("appconfig",
						"forbidtag", "");
				if (!TextUtils.isEmpty(tags)) {
					String[] tagarr = tags.split(",");
					boolean b = false;
					for (int i = 0; i < tagarr.length; i++) {
						if (tag.contains(tagarr[i])) {
							b = true;
							break;
						}
					}
					if (!b) {
						tags = tags + "," + tag;
						ConfMgr.setStringValue("appconfig", "forbidtag",
								tags, false);
						BaseToast.show("加入屏蔽词");
					}
				} else {
					ConfMgr.setStringValue("appconfig", "forbidtag", tag,
							false);
					BaseToast.show("加入屏蔽词");
				}
			}
		}
	};
	/**
	 * Clears the whole block list by storing an empty string.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ConfMgr.setStringValue("appconfig", "forbidtag", "", false);
			BaseToast.show("清空屏蔽词成功");
		}
	};

	/**
	 * 屏蔽图片
	 * 
	 * @param pic
	 */
	public void forbidPic(PicItem pic, Context ctx) {
		forbidPic = pic;
		StringBuilder sb = new StringBuilder();
		sb.append("是否要屏蔽标签中包含#");
		sb.append(pic.tags);
		sb.append("#的图片");
		// The current list goes into the message so the user sees it before choosing to add to it
		// or clear it.
		String tags = ConfMgr.getStringValue("appconfig", "forbidtag", "");
		if (!TextUtils.isEmpty(tags)) {
			sb.append("（现有屏蔽词:");
			sb.append(tags);
			sb.append(")");
		}
		new AlertDialog.Builder(ctx).setMessage(sb.toString())
				.setPositiveButton("屏蔽", mLsn1)
				.setNeutralButton("清空屏蔽词", mLsn2).setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Only records the row; the positive button decides what happens.
	 */
	DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			reportWhich = which;
		}
	};

	/**
	 * Row order matters: reportPic maps rows 0 to 3 onto TORT, SEX, AD and OTHER.
	 */
	private final String[] reprotitems = { "该图片侵权", "图片含有色情淫秽", "图片宣群或是广告",
			"图片辣眼睛" };

	// 举报图片
	public void reportPic(PicItem pic, Context ctx) {
		reportPic = pic;
		String picuname = pic.username;
		reportWhich = -1;
		// The positive button gets a null listener here and a View listener after show, because
		// getButton only returns the button once the dialog is shown, and a View listener stops
		// the automatic dismiss, so the dialog stays open when no reason is chosen.
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(ctx)
				.setTitle(
						"您要举报“" + picuname + "”上传的图片，请选择原因：")
				.setSingleChoiceItems(reprotitems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportPic == null)
							return;
						if (reportWhich == 0)
							ReportMgr.getInst().addPicReport(reportPic,
									TORT_REPORT);
						else if (reportWhich == 1)
							ReportMgr.getInst().addPicReport(reportPic,
									SEX_REPORT);
						else if (reportWhich == 2)
							ReportMgr.getInst().addPicReport(reportPic,
									AD_REPORT);
						else if (reportWhich == 3)
							ReportMgr.getInst().addPicReport(reportPic,
									OTHER_REPORT);
						// Reset so a later dialog does not start from this choice.
						reportWhich = -1;
						dialog.dismiss();

					}
				});

	}

	/**
	 * 是否举报图片
	 * 
	 * @param pic
	 */
	public boolean isPicReport(PicItem pic) {
		if (pic == null)
			return false;
		// The id is matched as a decimal string, the same form addPicReport stores.
		int ret = reportpicarr.indexOf(pic.id + "");
		if (ret != -1)
			return true;
		String tags = ConfMgr.getStringValue("appconfig", "forbidtag", "");
		if (!TextUtils.isEmpty(tags)) {
			String[] tagarr = tags.split(",");
			for (int i = 0; i < tagarr.length; i++) {
				// Only entries of two or more characters apply, matched as substrings of pic.tags:
				// entry "cat" hides a picture tagged "black cat", while a one-letter entry hides
				// nothing.
				if (tagarr[i].length() >= 2 && pic.tags.contains(tagarr[i]))
					return true;
			}
		}
		return false;

	}

	private void addPicReport(final PicItem pic, String reprotflag) {
		// One picture, video or feed request at a time, since all three share breporting.
		if (breporting) {
			BaseToast.show("正在举报上一张图片，请稍候");
			return;
		}
		// Set before the job is queued, so the pool thread's reset cannot run first and leave the
		// flag stuck on true.
		breporting = true;
		sendReportMsg(pic, reprotflag);
		// The toast, the saved id and the observer call all happen right away and do not depend on
		// the server's answer.
		BaseToast.show("举报成功");
		reportpicarr.add(pic.id + "");
		saveReport();
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_REPORT, new MessageManager.Caller<IReportObserver>() {

					@Override
					public void call() {
						ob.IReportObserver_PicReport(pic);

					}
				});

	}

	/**
	 * The response is ignored; breporting is cleared only after getString returns, however long
	 * the request takes.
	 */
	private void sendReportMsg(final PicItem pic, final String reason) {
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = MAKE_SITE + "/setproperty.php?act=reportpic&rid="
						+ pic.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);

	}

	public void loadReport() {
		// Each known key replaces its list only when its value is non-empty and parses to a
		// non-null list; a missing or empty file leaves all lists unchanged.
		String fn = KwDirs.getDir(9) + REPORT_FILENAME;
		if (!KwFileUtils.isExist(fn))
			return;
		String rjs = KwFileUtils.fileRead(fn);
		if (TextUtils.isEmpty(rjs))
			return;
		Map<String, String> reportmap = JsonUtils.jsonToMap(rjs);
		String picrjs = reportmap.get("pic");
		if (!TextUtils.isEmpty(picrjs)) {
			ArrayList<String> arr = JsonUtils.jsonToList(picrjs);
			if (arr != null)
				reportpicarr = arr;
		}
		String animrjs = reportmap.get("anim");
		if (!TextUtils.isEmpty(animrjs)) {
			ArrayList<String> arr = JsonUtils.jsonToList(animrjs);
			if (arr != null)
				reportanimarr = arr;
		}
		String feedrjs = reportmap.get("feed");
		if (!TextUtils.isEmpty(feedrjs)) {
			ArrayList<String> arr = JsonUtils.jsonToList(feedrjs);
			if (arr != null)
				reportfeedarr = arr;
		}
		String comicrjs = reportmap.get("comic");
		if (!TextUtils.isEmpty(comicrjs)) {
			ArrayList<String> arr = JsonUtils.jsonToList(comicrjs);
			if (arr != null)
				reportcomicarr = arr;
		}

	}

	public boolean saveReport() {
		// Writes the picture, video, comic and feed lists under the keys that loadReport reads,
		// and returns the result of the file write.
		String fn = KwDirs.getDir(9) + REPORT_FILENAME;
		String picrjs = JsonUtils.listToJson(reportpicarr);
		String comicrjs = JsonUtils.listToJson(reportcomicarr);
		String animrjs = JsonUtils.listToJson(reportanimarr);
		String feedrjs = JsonUtils.listToJson(reportfeedarr);
		// When both the picture and comic JSON strings are empty, nothing is written and false is
		// returned, even if the video or feed lists hold ids.
		if (TextUtils.isEmpty(picrjs) && TextUtils.isEmpty(comicrjs))
			return false;
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(picrjs)) {
			map.put("pic", picrjs);
		}
		if (!TextUtils.isEmpty(animrjs)) {
			map.put("anim", animrjs);
		}
		if (!TextUtils.isEmpty(comicrjs)) {
			map.put("comic", comicrjs);
		}
		if (!TextUtils.isEmpty(feedrjs)) {
			map.put("feed", feedrjs);
		}
		String json = JsonUtils.mapToJson(map);
		return KwFileUtils.writeFile(fn, json.getBytes());
	}

	public static final String REPORT_FILENAME = "report.json";
	/**
	 * Reason codes sent as the reason parameter of the picture, video and feed requests.
	 */
	public static final String SEX_REPORT = "SEX";
	public static final String TORT_REPORT = "TORT";
	public static final String AD_REPORT = "AD";
	public static final String OTHER_REPORT = "OTHER";

	// 举报视频
	private final String[] reprotitems1 = { "该视频侵权", "视频含有色情淫秽", "视频宣群或是广告",
			"屏蔽该视频" };

	public void reportAnim(VideoItem anim, Context ctx) {
		// A video already in the list gets a toast instead of a dialog.
		if (isAnimReport(anim)) {
			BaseToast.show("您已经举报了该视频,请等候审核人员处理");
			return;
		}
		reportanim = anim;
		String picuname = anim.uname;
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(ctx)
				.setTitle(
						"您要举报“" + picuname + "”上传的视频，请选择原因：")
				.setSingleChoiceItems(reprotitems1, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportanim == null)
							return;
						if (reportWhich == 0)
							ReportMgr.getInst().addAnimReport(reportanim,
									TORT_REPORT);
						else if (reportWhich == 1)
							ReportMgr.getInst().addAnimReport(reportanim,
									SEX_REPORT);
						else if (reportWhich == 2)
							ReportMgr.getInst().addAnimReport(reportanim,
									AD_REPORT);
						else if (reportWhich == 3)
							ReportMgr.getInst().addAnimReport(reportanim,
									OTHER_REPORT);
						reportWhich = -1;
						dialog.dismiss();

					}
				});

	}

	/**
	 * Same flow as sendReportMsg with act=reportanim.
	 */
	private void sendAnimReportMsg(final VideoItem anim, final String reason) {
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = MAKE_SITE + "/setproperty.php?act=reportanim&rid="
						+ anim.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);

	}

	public boolean isAnimReport(VideoItem anim) {
		if (anim == null)
			return false;
		int ret = reportanimarr.indexOf(anim.id + "");
		if (ret != -1)
			return true;
		else
			return false;
	}

	/**
	 * Shares breporting with pictures and feeds, so a pending picture request also blocks video
	 * reports.
	 */
	private void addAnimReport(final VideoItem anim, String reprotflag) {
		if (breporting) {
			BaseToast.show("正在举报上一个视频，请稍候");
			return;
		}
		// The hide choice adds the id with no request, save or observer call; it reaches the file
		// only when a later saveReport runs.
		if (OTHER_REPORT.equals(reprotflag)) {
			reportanimarr.add(anim.id + "");
			BaseToast.show("屏蔽成功,刷新列表即可");
			return;
		}
		breporting = true;
		sendAnimReportMsg(anim, reprotflag);
		BaseToast.show("举报成功");
		reportanimarr.add(anim.id + "");
		saveReport();
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_REPORT, new MessageManager.Caller<IReportObserver>() {

					@Override
					public void call() {
						ob.IReportObserver_AnimReport(anim);

					}
				});

	}

	/**
	 * Row index plus one goes to SocialMgr as the reason, so these rows become 1 to 4.
	 */
	private final String[] reprotuseritems = { "发布广告,宣群",
			"发布淫秽色情内容", "人身攻击我", "侵权" };

	/**
	 * 举报用户
	 * 
	 * @param useritem
	 * @param ctx
	 */
	public void reportUser(final UserItem useritem, Context ctx) {
		if (!ModMgr.getUserMgr().isLogin()) {
			BaseToast.show("举报用户需要先登录哦");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("您要举报用户“");
		sb.append(useritem.name);
		sb.append("”，请选择原因：");
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(ctx)
				.setSingleChoiceItems(reprotuseritems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						// Reporting yourself returns with no toast, and the dialog stays open.
						if (useritem.id == ModMgr.getUserMgr().getUserID())
							return;
						// The callback's flag picks the toast: true thanks the user, false says
						// the user was already reported.
						SocialMgr.getInstance().reportuser(useritem.id,
								reportWhich + 1, "", new ResultDelegate() {
									@Override
									public void onResult(boolean b) {
										if (b) {
											BaseToast.show("举报成功,谢谢");
										} else {
											BaseToast.show("您已经举报过该用户");
										}

									}
								});
						dialog.dismiss();

					}
				});
	}

	// 举报评论
	private final String[] reportcommentitem = { "垃圾广告", "侮辱谩骂", "色情内容",
			"嘲讽/不友善" };

	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			reportWhich = which;
		}
	};
	/**
	 * Set through setPositiveButton, so the dialog closes on tap even when no reason is chosen.
	 * The reason sent is the row's text, not a code, and the bounds check guards the array read.
	 */
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (reportWhich == -1) {
				BaseToast.show("请选择举报原因");
				return;
			}
			if (reportcomment == null
					|| reportcommentitem.length <= reportWhich
					|| reportWhich < 0)
				return;
			ReportMgr.getInst().addCommentReport(reportcomment,
					reportcommentitem[reportWhich], commenttype);

		}
	};

	// 举报评论
	public void reportComment(CommentInfo comment, String type, Context ctx) {
		// Reset before the duplicate check, so an early return also leaves no stale choice.
		reportWhich = -1;
		if (getInst().isCommentReport(comment, type)) {
			BaseToast.show("您已举报过该评论");
			return;
		}
		reportcomment = comment;
		commenttype = type;
		final String uname = comment.username;
		new android.app.AlertDialog.Builder(ctx)
				.setTitle(
						"您要举报“" + uname + "”的评论，请选择原因：")
				.setSingleChoiceItems(reportcommentitem, -1, onclick)
				.setNegativeButton("取消", null).setPositiveButton("举报", mLsn4)
				.show();
	}

	public boolean isCommentReport(CommentInfo comment, String type) {
		if (comment == null)
			return false;
		// Key is the type, an underscore and the rid: type "a" with rid 7 gives "a_7".
		String id = type + "_" + comment.rid;
		int ret = reportcommentarr.indexOf(id);
		if (ret != -1)
			return true;
		else
			return false;
	}

	/**
	 * The busy flag is set inside sendCommentReportMsg, not here; the key is added only to the
	 * in-memory list.
	 */
	public void addCommentReport(final CommentInfo comment,
			final String reprotitem, String type) {
		if (breportingcomment) {
			BaseToast.show("正在举报上一条评论，请稍候");
			return;
		}
		sendCommentReportMsg(comment, reprotitem, type);
		BaseToast.show("举报成功");
		reportcommentarr.add(type + "_" + comment.rid);

	}

	private void sendCommentReportMsg(final CommentInfo comment,
			final String reprotitem, final String type) {
		// While an earlier comment request is still running, this one is dropped. addCommentReport
		// refuses such reports before calling here.
		if (breportingcomment)
			return;
		// Set on the caller's thread before queuing and cleared by the pool thread after the
		// request.
		breportingcomment = true;
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = MAKE_SITE
						+ "/community/social.php?act=reportcomment&rid="
						+ comment.rid + "&reason=" + reprotitem + "&type="
						+ type + "&" + UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breportingcomment = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);

	}

	// 举报评论end

	public boolean isComicReport(ComicInfoBase comics) {
		// Matches rid as stored, with no string conversion.
		if (comics == null)
			return false;
		int ret = reportcomicarr.indexOf(comics.rid);
		if (ret != -1)
			return true;
		else
			return false;
	}

	/**
	 * No busy check and no server request here; records and saves the rid, logs an analytics event
	 * with the reason, then notifies observers.
	 */
	public void addComicReport(final ComicInfoBase comics, String reprotitem) {
		BaseToast.show("举报成功");
		reportcomicarr.add(comics.rid);
		saveReport();
		UmengEventTracker.trackComicReport(comics, reprotitem);
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_REPORT, new MessageManager.Caller<IReportObserver>() {

					@Override
					public void call() {
						ob.IReportObserver_ComicReport(comics);

					}
				});

	}

	/**
	 * Row order differs from pictures and videos: rows 0 to 3 map onto SEX, AD, TORT and OTHER.
	 */
	private final String[] reprotitems2 = { "该帖子含有色情淫秽内容", "该帖子宣群或是广告",
			"该帖子侵权", "屏蔽该帖子" };

	public void reportFeed(FeedItem feed, Context ctx) {
		if (isFeedReport(feed)) {
			BaseToast.show("您已经举报了该帖子,请等候审核人员处理");
			return;
		}
		reportFeed = feed;
		String picuname = feed.uname;
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(ctx)
				.setTitle(
						"您要举报“" + picuname + "”发布的帖子，请选择原因：")
				.setSingleChoiceItems(reprotitems2, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportFeed == null)
							return;
						if (reportWhich == 0)
							ReportMgr.getInst().addFeedReport(reportFeed,
									SEX_REPORT);
						else if (reportWhich == 1)
							ReportMgr.getInst().addFeedReport(reportFeed,
									AD_REPORT);
						else if (reportWhich == 2)
							ReportMgr.getInst().addFeedReport(reportFeed,
									TORT_REPORT);
						else if (reportWhich == 3)
							ReportMgr.getInst().addFeedReport(reportFeed,
									OTHER_REPORT);
						reportWhich = -1;
						dialog.dismiss();

					}
				});

	}

	/**
	 * Same flow as addAnimReport: the hide choice records the id locally, and other reasons send a
	 * request under the shared breporting flag and save the lists.
	 */
	private void addFeedReport(final FeedItem feed, final String reason) {
		if (breporting) {
			BaseToast.show("正在举报上一个视频，请稍候");
			return;
		}
		if (OTHER_REPORT.equals(reason)) {
			reportfeedarr.add(feed.id + "");
			BaseToast.show("屏蔽成功,刷新列表即可");
			return;
		}
		breporting = true;
		sendFeedReportMsg(feed, reason);
		BaseToast.show("举报成功");
		reportfeedarr.add(feed.id + "");
		saveReport();

	}

	/**
	 * Same flow as sendReportMsg with act=reportfeed.
	 */
	private void sendFeedReportMsg(final FeedItem feed, final String reason) {
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = MAKE_SITE + "/setproperty.php?act=reportfeed&rid="
						+ feed.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
	}

	public boolean isFeedReport(FeedItem feed) {
		if (feed == null)
			return false;
		// The id is matched as a decimal string, the form addFeedReport stores.
		int ret = reportfeedarr.indexOf(feed.id + "");
		if (ret != -1)
			return true;
		else
			return false;
	}
}
