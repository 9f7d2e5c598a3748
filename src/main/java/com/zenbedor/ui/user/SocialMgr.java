/*
 * A shared social-features manager: it fetches user profiles and counts, follows or unfollows
 * users, reports users, polls for new messages, deletes reminder messages, renames the user,
 * adjusts score and runs reward-video ads. Each network method builds its URL on a pool thread
 * from KwThreadPool and reads the reply with HttpSession. It then hands parsing to
 * MessageManager.syncRun, where UserItem fields, ResultDelegate callbacks and INewTagObserver
 * notifications are handled. Write requests send their parameters as JSON, AES-encrypted and then
 * URL-encoded, in the data parameter. Instance fields hold the message-poll timestamps, in-memory
 * lists of reported users and deleted messages, the offline score and the reward-ad cooldown and
 * delegate.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SocialMgr {
	/**
	 * Callback for an ad started through showRewardVideoNoScore; setRewardVideoScore invokes it
	 * instead of awarding score.
	 */
	public interface RewardADDelegate {
		void OnAdFinish();
	}

	/**
	 * Tab indices passed to showUserActivity; any value at or above MAX_TAB is replaced by 0
	 * there.
	 */
	public final static int ANIM_TAB = 1;
	public final static int FEED_TAB = 2;
	public final static int FUTU_TAB = 0;
	public final static int MUSIC_TAB = 2;
	public final static int TAP_TAB = 3;
	public final static int MAX_TAB = 4;
	/**
	 * Score cost of a rename; changeUserName deducts it with changeScore(-NAME_SCORE) after the
	 * server accepts the new name.
	 */
	public final static int NAME_SCORE = 50;

	public final static int FACE_SCORE = 100;
	private static SocialMgr g_instance = null;

	/**
	 * Lazily creates the single instance on first call; the per-user lists, timestamps and
	 * delegate below live only as long as this instance.
	 */
	public static SocialMgr getInstance() {
		if (g_instance == null) {
			g_instance = new SocialMgr();
		}
		return g_instance;
	}

	/**
	 * User ids reported successfully in this session; reportuser checks it to refuse a second
	 * report of the same user.
	 */
	ArrayList<Integer> reportusers = new ArrayList<Integer>();

	public SocialMgr() {
	}

	/**
	 * Time in milliseconds of the last message check; 0 means none yet, so the first
	 * requestRecentMsg call is never throttled.
	 */
	private long precheckTime = 0;

	/**
	 * Newest message id reported by the server, compared against the persisted "recent_msgid" to
	 * decide whether unread messages exist.
	 */
	int recentMsgId = 0;

	/**
	 * Fetches the like and comment-like counts into item; the delegate is called with true only
	 * when the server answers "ok", and it is not called at all on an empty, unparsable or failed
	 * reply.
	 */
	public void fetchUserInfoCount(final UserItem item,
			final ResultDelegate delegate) {
		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/server.php?act=getuserinfocount&userid="
						+ item.id + "&" + UrlManagerUtils.getUrlSuffix();
				// Runs on the pool thread; the reply is only read here and is parsed inside
				// syncRun.
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret))
							return;
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null)
							return;
						String success = map.get("success");

						if ("ok".equals(success)) {

							// 喜欢与被喜欢的个数 + 评论总数
							String piclike_s = map.get("piclike");
							if (!TextUtils.isEmpty(piclike_s)) {
								item.mPicLike = StringUtils.String2Int(
										piclike_s, 0);
							}

							String likeadd_s = map.get("comlikeadd");
							if (!TextUtils.isEmpty(likeadd_s)) {
								item.mComLikeAdd = StringUtils.String2Int(
										likeadd_s, 0);
							}

							// Observers hear about comment-like additions only for a positive
							// count, so 0 or a missing field raises no new tag.
							if (item.mComLikeAdd > 0) {

								MessageManager.getInstance().syncNotify(
										MessageID.OBSERVER_NEWTAG,
										new Caller<INewTagObserver>() {

											@Override
											public void call() {
												ob.INewTagObserver_UpdateCommentLikeAdd(item.mComLikeAdd);
											}

										});

							}

							if (delegate != null) {
								delegate.onResult(true);
							}

						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	/**
	 * Fetches the profile of item.id and copies each non-empty field into item; the delegate gets
	 * true on "ok" and false on any other success value, but nothing on an empty or unparsable
	 * reply.
	 */
	public void fetchUserInfo(final UserItem item,
			final ResultDelegate delegate) {

		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=getuserinfo&userid="
						+ item.id + "&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret))
							return;
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null)
							return;
						String success = map.get("success");

						// The "result" entry is itself a JSON object and is parsed a second time
						// to get the profile fields.
						if ("ok".equals(success)) {
							String userinfo = map.get("result");
							Map<String, String> umap = JsonUtils
									.jsonToMap(userinfo);
							String upic = umap.get("pic");
							if (!TextUtils.isEmpty(upic)) {
								item.upic = upic;
							}
							String name = umap.get("name");
							if (!TextUtils.isEmpty(name)) {
								item.name = name;
							}
							String fannum = umap.get("fannum");
							if (!TextUtils.isEmpty(fannum)) {
								item.fannum = StringUtils.String2Int(fannum, 0);
							}
							String follownum = umap.get("follownum");
							if (!TextUtils.isEmpty(follownum)) {
								item.follownum = StringUtils.String2Int(
										follownum, 0);
							}
							String score = umap.get("score");
							if (!TextUtils.isEmpty(score)) {
								// The server score is lowered by 20 before storing, so a reply of
								// "120" gives item.score 100.
								item.score = StringUtils.String2Int(score, 0) - 20;
							}
							String stat = umap.get("stat");
							if (!TextUtils.isEmpty(stat)) {
								item.stat = StringUtils.String2Int(stat, 0);
								// The deadline is read only when stat equals 1; other stat values
								// leave item.forbdeadline as it was.
								if (item.stat == 1) {
									String forbdeadline = umap
											.get("forbdeadline");
									if (!TextUtils.isEmpty(forbdeadline)) {
										item.forbdeadline = forbdeadline;
									}
								}

							}

							String regtime = umap.get("regtime");
							if (!TextUtils.isEmpty(regtime)) {
								item.regtime = regtime;
							}
							String vip = umap.get("vip");
							if (!TextUtils.isEmpty(vip)) {
								item.bvip = StringUtils.String2Int(vip, 0) != 0;
							}
							String admintype = umap.get("admin");
							if (!TextUtils.isEmpty(admintype)) {
								item.admintype = StringUtils.String2Int(
										admintype, 0);
							}

							// New-fan detection applies only when the fetched profile is the
							// logged-in user's own.
							if (ModMgr.getUserMgr().getUserID() == item.id) {
								int oldfans = ConfMgr.getIntValue("appconfig",
										"fans_num", -1);

								// With no stored count (-1), the current fan count becomes the
								// baseline and no notification is sent; this method stores the
								// baseline only in that case.
								if (oldfans == -1) {
									ConfMgr.setIntValue("appconfig", "fans_num", item.fannum, false);
								} else {
									// Observers get the growth since the baseline, e.g. stored 10
									// and fetched 13 gives 3; a drop or no change sends nothing.
									if (item.fannum > oldfans) {
										MessageManager.getInstance().syncNotify(
												MessageID.OBSERVER_NEWTAG,
												new Caller<INewTagObserver>() {

													@Override
													public void call() {
														ob.INewTagObserver_UpdateNewFans(item.fannum
																- oldfans);

													}

												});
									}

								}

							}

							if (delegate != null) {
								delegate.onResult(true);
							}
						} else {
							if (delegate != null) {
								delegate.onResult(false);
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);

	}

	public void showUserActivity(UserItem item) {
		showUserActivity(item, FUTU_TAB);
	}

	/**
	 * Opens UserInfoActivity for item on the chosen tab; nothing happens if MainActivity has no
	 * instance, because it is used as both the Intent context and the starter.
	 */
	public void showUserActivity(UserItem item, int tab) {
		if (MainActivity.getInstance() == null) {
			return;
		}
		Intent intent = new Intent(MainActivity.getInstance(),
				UserInfoActivity.class);
		Bundle bl = new Bundle();
		bl.putSerializable("user", item);
		// Out-of-range tabs fall back to 0, e.g. tab 4 or 7 opens FUTU_TAB; negative values pass
		// through unchanged.
		if (tab >= MAX_TAB) {
			tab = 0;
		}
		bl.putSerializable("tab", tab);
		intent.putExtra("user", bl);
		MainActivity.getInstance().startActivity(intent);
	}

	/**
	 * Follows (bfollow true) or unfollows useritem on behalf of the logged-in user, read when the
	 * call is made; success is the plain reply "success", not a JSON object.
	 */
	public void followuser(boolean bfollow, UserItem useritem,
			final ResultDelegate delegate) {
		final int uid = ModMgr.getUserMgr().getUserID();

		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=";
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				if (bfollow) {
					sb.append("followuser&data=");
				} else {
					sb.append("cancelfollow&data=");
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("to", "" + useritem.id);
				map.put("from", "" + uid);

				String jsonStr = JsonUtils.mapToJson(map);
				// On UnsupportedEncodingException the data parameter is sent empty rather than
				// aborting the request.
				try {
					jsonStr = EasyAES.encryptString(jsonStr);

					jsonStr = URLEncoder.encode(jsonStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsonStr = "";
				}

				sb.append(jsonStr).append("&")
						.append(UrlManagerUtils.getUrlSuffix());

				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						// Without a delegate the reply is ignored, so the local follow count is
						// updated only when a delegate is passed.
						if (delegate == null)
							return;
						if ("success".equals(ret)) {
							UserItem userItem = ModMgr.getUserMgr()
									.getUserItem();
							// Keeps the logged-in user's cached follow count in step with the
							// server without refetching the profile.
							if (bfollow) {
								userItem.follownum++;
							} else {
								userItem.follownum--;
							}

							delegate.onResult(true);
						} else {
							delegate.onResult(false);
						}

					}
				});
			}
		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	/**
	 * Reports userid with a reason code and text; it returns silently when not logged in, and
	 * shows a toast without a request when this user was already reported this session.
	 */
	public void reportuser(final int userid, final int reason,
			final String content, final ResultDelegate delegate) {
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}

		// indexOf boxes userid to an Integer, so the lookup matches by value.
		if (reportusers.indexOf(userid) != -1) {
			BaseToast.show("已经举报过该用户");
			return;
		}

		final int uid = ModMgr.getUserMgr().getUserID();

		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=";
				StringBuilder sb = new StringBuilder();
				sb.append(url);

				sb.append("reportuser&data=");

				Map<String, String> map = new HashMap<String, String>();
				map.put("to", "" + userid);
				map.put("from", "" + uid);
				map.put("reason", "" + reason);
				map.put("para", content);

				String jsonStr = JsonUtils.mapToJson(map);
				try {
					jsonStr = EasyAES.encryptString(jsonStr);

					jsonStr = URLEncoder.encode(jsonStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsonStr = "";
				}

				sb.append(jsonStr).append("&")
						.append(UrlManagerUtils.getUrlSuffix());

				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (delegate == null)
							return;
						if ("success".equals(ret)) {
							// The id is recorded only after the server returns "success", so a
							// failed report can be retried.
							reportusers.add(userid);
							delegate.onResult(true);
						} else {
							delegate.onResult(false);
						}

					}
				});
			}
		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	// 除非强制，最多每 20 分钟检测一次
	public void requestRecentMsg(boolean bforce) {

		// Checks the server for a newer message id; without bforce it runs at most once per 20
		// minutes (1,200,000 ms). Logged-out calls and calls made while unread messages are
		// already known skip the request entirely.
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}

		final int uid = ModMgr.getUserMgr().getUserID();

		// If unread messages are already known, no request is needed because the new tag has
		// already been raised.
		boolean bneed = needLoadNewMessage();
		if (bneed) {
			return;
		}

		long ctime = new Date().getTime();

		if (precheckTime != 0 && !bforce
				&& ((ctime - precheckTime) < 1000 * 60 * 20)) {
			return;
		}
		// The timestamp is set before the request, so a failed or empty reply still counts toward
		// the 20-minute wait.
		precheckTime = ctime;

		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=getrecentmsgidv1&userid="
						+ uid + "&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret))
							return;
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null)
							return;
						String success = map.get("success");

						if ("ok".equals(success)) {

							String data = map.get("data");
							if (data != null) {
								recentMsgId = StringUtils
										.String2Int(data, 0);
								// A data value of 0 (or an unparsable one) raises no notification,
								// though recentMsgId is still overwritten with it.
								if (recentMsgId == 0) {

								} else {
									int hasRead = ConfMgr
											.getIntValue("appconfig",
													"recent_msgid", 0);
									// Only an id newer than the last one read raises the message
									// tag; observers always receive 1, not a count of new
									// messages.
									if (recentMsgId > hasRead) {
										MessageManager.getInstance()
												.syncNotify(
														MessageID.OBSERVER_NEWTAG,
														new Caller<INewTagObserver>() {

															@Override
															public void call() {
																ob.INewTagObserver_UpdateMessage(1);
															}

														});
									}
								}
							}

						}
					}
				});
			}
		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	/**
	 * True while the last server message id exceeds the persisted read id, e.g. 42 against 40.
	 */
	public boolean needLoadNewMessage() {
		int hasRead = ConfMgr.getIntValue("appconfig", "recent_msgid", 0);
		return recentMsgId > hasRead;
	}

	/**
	 * Marks messages up to newRecent as read, keeping the larger of it and recentMsgId, e.g.
	 * recentMsgId 40 and newRecent 35 stores 40.
	 */
	public void loadedNewMessage(int newRecent) {
		if (recentMsgId < newRecent) {
			recentMsgId = newRecent;
		}
		ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
		// Resetting the check time delays the next unforced requestRecentMsg by 20 minutes.
		precheckTime = new Date().getTime();
	}

	/**
	 * Zeroes both the in-memory and persisted ids, so needLoadNewMessage returns false until a
	 * later check finds a positive id.
	 */
	public void clearMessageId() {
		recentMsgId = 0;
		ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
	}

	/**
	 * Dialog button listener that starts the login flow from MainActivity.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(MainActivity.getInstance());
		}
	};

	boolean binitRewardAd;

	/**
	 * Loads the reward ad at most once per manager instance; later calls do nothing.
	 */
	public void initRewardAd() {
		if (!binitRewardAd) {
			LocalADMgr.getInstance().loadRewardAd();
			binitRewardAd = true;
		}
	}

	/**
	 * When score was last credited for a reward video; in this class only the logged-out branch
	 * and a positive server grant in setRewardVideoScore set it.
	 */
	long mLastRewardADTime = 0;
	/**
	 * Score accumulated while logged out, changed by setRewardVideoScore and changeScore instead
	 * of the server.
	 */
	public int mOwnScore = 0;

	public void showRewardVideo(String from, Activity activity) {
		long ctime = new Date().getTime();
		// Enforces a 3-minute (180,000 ms) cooldown; e.g. 50 s after the last credit, lefttime is
		// 130,000 ms and the toast reports 130 seconds.
		if (ctime - mLastRewardADTime < 60 * 3 * 1000) {
			long lefttime = 60 * 3 * 1000 - (ctime - mLastRewardADTime);
			BaseToast.show("还需要" + ((int) (lefttime) / 1000) + "秒才能继续看视频哦");
			return;
		}

		// Clearing the delegate makes the ad's completion award score in setRewardVideoScore.
		delegate = null;
		LocalADMgr.getInstance().showRewardAdActivity(activity);
		UmengEventTracker.trackRewardAD(from);
	}

	RewardADDelegate delegate = null;

	/**
	 * Same cooldown and ad display as showRewardVideo, but completion calls delegate instead of
	 * awarding score.
	 */
	public void showRewardVideoNoScore(String from, Activity activity,
			RewardADDelegate delegate) {
		long ctime = new Date().getTime();
		if (ctime - mLastRewardADTime < 60 * 3 * 1000) {
			long lefttime = 60 * 3 * 1000 - (ctime - mLastRewardADTime);
			BaseToast.show("还需要" + ((int) (lefttime) / 1000) + "秒才能继续看视频哦");
			return;
		}

		// Stored until setRewardVideoScore consumes it; a later showRewardVideo replaces it with
		// null.
		this.delegate = delegate;
		LocalADMgr.getInstance().showRewardAdActivity(activity);
		UmengEventTracker.trackRewardAD(from);
	}

	/**
	 * Handles a finished reward video: a pending no-score delegate is called once and cleared;
	 * otherwise 5 points go to mOwnScore when logged out, or to the server when logged in.
	 */
	public void setRewardVideoScore() {
		if (delegate != null) {
			delegate.OnAdFinish();
			delegate = null;
		} else {
			// Logged-out users get the points locally and the cooldown starts at once, with no
			// request.
			if (!ModMgr.getUserMgr().isLogin()) {
				mOwnScore += 5;
				mLastRewardADTime = new Date().getTime();
				BaseToast.show("金币+5");
				return;
			}

			final int uid = ModMgr.getUserMgr().getUserID();
			final Runner runner = new Runner() {

				@Override
				public void call() {
					String surl = "http://api.example/php/community/social.php?act=";
					StringBuilder sb = new StringBuilder();
					sb.append(surl);
					sb.append("addscore&data=");
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", "" + uid);
					// The request asks for 5, but the toast, the user score and the cooldown use
					// the value the server returns.
					map.put("score", "5");

					String jsonStr = JsonUtils.mapToJson(map);
					try {
						jsonStr = EasyAES.encryptString(jsonStr);
						jsonStr = URLEncoder.encode(jsonStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						jsonStr = "";
					}
					sb.append(jsonStr).append("&")
							.append(UrlManagerUtils.getUrlSuffix());

					final String ret = HttpSession.getString(sb.toString());
					MessageManager.getInstance().syncRun(new Runner() {

						@Override
						public void call() {
							if (TextUtils.isEmpty(ret))
								return;
							Map<String, String> map = JsonUtils.jsonToMap(ret);
							if (map == null)
								return;
							String success = map.get("success");

							if ("ok".equals(success)) {
								String score = map.get("score");
								if (!TextUtils.isEmpty(score)) {
									final int addscore = StringUtils
											.String2Int(score, 0);
									// The cooldown starts only on a positive grant, so a zero or
									// failed reply lets the user try again immediately.
									if (addscore > 0) {
										BaseToast.show("金币+" + addscore);
										ModMgr.getUserMgr().changeScore(
												addscore);
										mLastRewardADTime = new Date()
												.getTime();
										// The time is also persisted under "lastrewardad".
										ConfMgr.setLongValue("appconfig",
												"lastrewardad",
												mLastRewardADTime, false);
										MessageManager
												.getInstance()
												.syncNotify(
														MessageID.OBSERVER_NEWTAG,
														new Caller<INewTagObserver>() {

															@Override
															public void call() {
																ob.INewTagObserver_ScoreChange(addscore);
															}

														});
									}

								}

							}
						}
					});
				}

			};

			KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		}
	}

	/**
	 * Reminder message ids deleted in this session, kept only in memory.
	 */
	private ArrayList<Integer> delmsgarr = new ArrayList<Integer>();

	/**
	 * Returns true only for ids deleted successfully through deleteRemindMsg on this instance.
	 */
	public boolean isMsgdel(int msgid) {
		if (delmsgarr.size() == 0) {
			return false;
		}
		int index = delmsgarr.indexOf(msgid);
		return index != -1;
	}

	/**
	 * Asks the server to delete reminder msgid; on "ok" it shows a toast and records the id for
	 * isMsgdel, while other replies are ignored silently.
	 */
	public void deleteRemindMsg(final int msgid) {
		final Runner runner = new Runner() {

			@Override
			public void call() {

				String surl = "http://api.example/php/community/social.php?act=";
				StringBuilder sb = new StringBuilder();
				sb.append(surl);
				sb.append("delremind&data=");
				Map<String, String> map = new HashMap<String, String>();
				map.put("rid", "" + msgid);

				String jsonStr = JsonUtils.mapToJson(map);
				try {
					jsonStr = EasyAES.encryptString(jsonStr);
					jsonStr = URLEncoder.encode(jsonStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsonStr = "";
				}
				sb.append(jsonStr).append("&")
						.append(UrlManagerUtils.getUrlSuffix());

				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret))
							return;
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null)
							return;
						String success = map.get("success");

						if ("ok".equals(success)) {
							BaseToast.show("删除成功");
							delmsgarr.add(msgid);
						}
					}
				});
			}

		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	/**
	 * Renames the logged-in user; logged-out calls return without calling the delegate, while
	 * every server-side failure reports false.
	 */
	public void changeUserName(final String newname,
			final ResultDelegate delegate) {
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}

		final int uid = ModMgr.getUserMgr().getUserID();
		final Runner runner = new Runner() {

			@Override
			public void call() {

				String surl = "http://api.example/php/community/social.php?act=";
				StringBuilder sb = new StringBuilder();
				sb.append(surl);
				sb.append("changeusername&data=");
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", "" + uid);
				map.put("name", newname);
				String jsonStr = JsonUtils.mapToJson(map);
				try {
					jsonStr = EasyAES.encryptString(jsonStr);
					jsonStr = URLEncoder.encode(jsonStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsonStr = "";
				}
				sb.append(jsonStr).append("&")
						.append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							if (delegate != null) {
								delegate.onResult(false);
							}

							return;
						}
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null) {
							if (delegate != null) {
								delegate.onResult(false);
							}

							return;
						}
						String success = map.get("success");

						if ("ok".equals(success)) {
							MobclickAgent.onEvent(App.getInstance(),
									"changeUserName");
							ModMgr.getUserMgr().setUserName(newname);
							// The rename is applied locally first, then NAME_SCORE is deducted
							// through a separate addscore request whose failure does not affect
							// this result.
							changeScore(-NAME_SCORE);

							if (delegate != null) {
								delegate.onResult(true);
							}

						} else {
							if (delegate != null) {
								delegate.onResult(false);
							}

						}
					}
				});
			}

		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	/**
	 * Adds score (negative to deduct); logged out it only changes mOwnScore, logged in it sends
	 * the amount to the server.
	 */
	public void changeScore(final int score) {

		if (!ModMgr.getUserMgr().isLogin()) {
			mOwnScore += score;
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		final Runner runner = new Runner() {

			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=";
				StringBuilder sb = new StringBuilder();
				sb.append(url);

				sb.append("addscore&data=");

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", "" + uid);
				map.put("score", "" + score);

				String jsonStr = JsonUtils.mapToJson(map);
				try {
					jsonStr = EasyAES.encryptString(jsonStr);

					jsonStr = URLEncoder.encode(jsonStr, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsonStr = "";
				}

				sb.append(jsonStr).append("&")
						.append(UrlManagerUtils.getUrlSuffix());

				final String ret = HttpSession.getString(sb.toString());
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret))
							return;
						Map<String, String> map = JsonUtils.jsonToMap(ret);
						if (map == null)
							return;
						String success = map.get("success");

						if ("ok".equals(success)) {
							String score_s = map.get("score");
							if (!TextUtils.isEmpty(score_s)) {
								final int addscore = StringUtils.String2Int(
										score_s, 0);
								// The user manager and observers receive the amount in the server
								// reply, which may differ from the requested score, and any value
								// including 0 or a negative one is applied.
								ModMgr.getUserMgr().changeScore(addscore);

								MessageManager.getInstance().syncNotify(
										MessageID.OBSERVER_NEWTAG,
										new Caller<INewTagObserver>() {

											@Override
											public void call() {
												ob.INewTagObserver_ScoreChange(addscore);
											}

										});

							}

						}
					}
				});
			}

		};

		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
}
