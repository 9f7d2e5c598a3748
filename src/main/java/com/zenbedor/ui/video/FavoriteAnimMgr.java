/*
 * Keeps the local favourites list from ModMgr's list manager in step with the server's favourites.
 * Adding or deleting changes the local AnimList and, for a logged-in user, calls the server from a
 * thread-pool worker; a delete edits the list on the main thread only after the server answers
 * "ok". updateFavoriteAnim sends an MD5 hash of the local ids joined by "|". When the server
 * reports a different list, updateAnim uploads the union of ids, fetches info for server-only ids
 * in batches of 50 and appends them on the main thread. The request helpers return the raw
 * response body and are called only from worker runners here.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteAnimMgr {
	/**
	 * The instance is created when the class loads.
	 */
	public static FavoriteAnimMgr getInstance() {
		return _inst;
	}

	public boolean addFavoriteAnim(final VideoItem info) {
		AnimList mlist = ModMgr.getListMgr().getAnimList();

		// The check is "more than 200", so a list holding exactly 200 passes and grows to 201.
		if (mlist != null && mlist.size() > 200) {
			BaseToast.show("最多只能留200个视频");
			return false;
		}

		if (ModMgr.getUserMgr().isLogin()) {
			// The server add runs in the background. The local add below happens at once and does
			// not wait for its result.
			Runner runner = new Runner() {

				@Override
				public void call() {
					addServerFavoAnim(info.id + "");

				}

			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
			BaseToast.show("");
		} else {
			BaseToast.show("");
		}
		// Flags the item as local before it joins the list.
		info.localvideo=true;
		mlist.add(info);
		return true;
	}

	public boolean deleteFavoriteAnim(final VideoItem info) {
		if (ModMgr.getUserMgr().isLogin()) {
			Runner runner = new Runner() {

				@Override
				public void call() {
					// The delete applies locally only when the server body is exactly "ok". On any
					// other reply a toast is shown and the item stays.
					String sres = deleteServerFavoAnim(info.id + "");
					if (!"ok".equals(sres)) {
						BaseToast.show("取消收藏失败，请联网取消，保证服务器同步数据");
						return;
					}
					Runner runner2 = new Runner() {

						@Override
						public void call() {
							
							AnimList mlist = ModMgr.getListMgr().getAnimList();
							// indexOfEx returns -1 when the item isn't in the list, and then
							// nothing is removed.
							int ipos = mlist.indexOfEx(info);
							if (ipos != -1) {
								mlist.remove(ipos);
							}
						}

					};
					// The list change is handed to the main thread through syncRun.
					MessageManager.getInstance().syncRun(runner2);

				}

			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
		} else {
			// A logged-out user's item is removed locally right away.
			AnimList mlist = ModMgr.getListMgr().getAnimList();
			int ipos = mlist.indexOfEx(info);
			if (ipos != -1) {
				mlist.remove(ipos);
			}
		}
		return true;
	}

	public boolean updateFavoriteAnim() {
		AnimList favoriteList = ModMgr.getListMgr().getAnimList();
		final StringBuilder lsb = new StringBuilder();
		// Joins the ids with "|"; for example, ids 5 and 9 give "5|9".
		for (VideoItem item : favoriteList) {
			if (lsb.toString().equals("")) {
				lsb.append(item.id);
			} else {
				lsb.append("|");
				lsb.append(item.id);
			}
		}
		Runner runnerneedloadmore = new Runner() {
			public void call() {
				// the server answers with its own list when the hashes differ
				final String basehash = Md5Helper.toMD5(lsb.toString());
				StringBuilder sUrl = new StringBuilder();
				sUrl.append("http://api.example/app/getlist.php?act=getcomicfavoritelist");
				sUrl.append("&md=");
				sUrl.append(basehash);
				sUrl.append("&" + UrlManagerUtils.getUrlSuffix());
				String ret = HttpSession.getString(sUrl.toString());
				final String retdata = ret;
				Runner runner2 = new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(retdata))
							return;
						// The reply must be a JSON object with a success field, or nothing
						// happens.
						HashMap<String, String> map = (HashMap<String, String>) JsonUtils.jsonToMap(retdata);
						
						if (map == null || map.get("success") == null)
							return;
						String ssuccess = map.get("success");
						String sdata = map.get("result");
						if ("ok".equals(ssuccess)) {
							// A result equal to the local hash means the lists match. Otherwise
							// the result is treated as a JSON list of server ids.
							if (!TextUtils.isEmpty(sdata) && sdata.equals(basehash))
								return;
							updateAnim(sdata);
						}

					}
				};
				MessageManager.getInstance().syncRun(runner2);

			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runnerneedloadmore);
		return true;
	}

	private void updateAnim(String sdata) {
		// Stays empty when sdata is empty. jsonToList may yield null, which is checked before use.
		ArrayList<String> arr2 = new ArrayList<String>();
		if (!TextUtils.isEmpty(sdata)) {
			arr2 = JsonUtils.jsonToList(sdata);
		}

		final ArrayList<String> temp = new ArrayList<String>();
		AnimList animlist = ModMgr.getListMgr().getAnimList();
		ArrayList<String> allids = new ArrayList<String>();
		for (VideoItem item : animlist) {
			allids.add(item.id+"");
		}

		// ids known to the server but missing locally
		if (arr2 != null) {
			for (String s : arr2) {
				int ipos = allids.indexOf(s);
				if (ipos == -1) {
					temp.add(s);
				}
			}
		}

		// All local ids joined by "|", built on this thread before the worker starts.
		final String alltemp = getIdsStr(allids);

		Runner runnerneedloadmore = new Runner() {
			public void call() {
				// Uploads local plus missing ids, for example "1|2|7". This happens only when the
				// local list is non-empty.
				if (!TextUtils.isEmpty(alltemp)) {
					String sallids = alltemp;
					if (temp.size() > 0) {
						sallids = alltemp + "|" + getIdsStr(temp);
					}
					addServerFavoAnim(sallids);
				}

				int nCount = temp.size();

				if (nCount == 0)
					return;

				// fetch the missing items in batches of 50
				int num2 = nCount / 50;
				int num3 = nCount % 50;
				int nSize = num2 + (num3 == 0 ? 0 : 1);
				ArrayList<VideoItem> newanims = new ArrayList<VideoItem>();
				for (int i = 0; i < nSize; i++) {

					// min(nCount, …) clips the last batch to the list's end.
					int nstart = Math.min(nCount, i * 50);
					int nend = Math.min(nCount, (i + 1) * 50);
					List<String> slist = temp.subList(nstart, nend);
					String sids = getIdsStr(slist);
					String animdata = getServerAnimInfo(sids);
					// An empty reply for any batch ends the worker, so items from earlier batches
					// are not added.
					if (TextUtils.isEmpty(animdata))
						return;

					VideoResponse videoresponse = RequestUtils.parseAnimJson(animdata);
					if (videoresponse.videoList.size() != 0) {
						newanims.addAll(videoresponse.videoList);
					}

				}
				if (newanims.size() > 0) {
					final ArrayList<VideoItem> newanims2 = newanims;
					Runner runner2 = new Runner() {

						@Override
						public void call() {
							AnimList animlist = ModMgr.getListMgr().getAnimList();

							// Appends the fetched items on the main thread in a single call.
							animlist.addall(newanims2);

						}
					};
					MessageManager.getInstance().syncRun(runner2);
				}

			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runnerneedloadmore);
	}

	/**
	 * Joins with "|" and returns "" for an empty list.
	 */
	String getIdsStr(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.toString().equals("")) {
				sb.append(s);
			} else {
				sb.append("|");
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the "|"-joined ids as rids and returns the raw reply body.
	 */
	private String addServerFavoAnim(String sdata) {
		StringBuilder sUrl = new StringBuilder();
		sUrl.append("http://api.example/app/getlist.php?act=addcomicfavorite");
		sUrl.append("&rids=");
		sUrl.append(sdata);
		sUrl.append("&" + UrlManagerUtils.getUrlSuffix());
		String ret = HttpSession.getString(sUrl.toString());
		return ret;
	}

	/**
	 * deleteFavoriteAnim treats the body "ok" from this request as success.
	 */
	private String deleteServerFavoAnim(String sdata) {
		StringBuilder sUrl = new StringBuilder();
		sUrl.append("http://api.example/app/getlist.php?act=delcomicfavorite");
		sUrl.append("&rids=");
		sUrl.append(sdata);
		sUrl.append("&" + UrlManagerUtils.getUrlSuffix());
		String ret = HttpSession.getString(sUrl.toString());
		return ret;
	}

	/**
	 * Returns the raw JSON for the given ids, which updateAnim parses with
	 * RequestUtils.parseAnimJson.
	 */
	private String getServerAnimInfo(String sdata) {
		StringBuilder sUrl = new StringBuilder();
		sUrl.append("http://api.example/app/getlist.php?act=getcomicinfofromids");
		sUrl.append("&rids=");
		sUrl.append(sdata);
		sUrl.append("&" + UrlManagerUtils.getUrlSuffix());
		String ret = HttpSession.getString(sUrl.toString());
		return ret;
	}

	private static FavoriteAnimMgr _inst = new FavoriteAnimMgr();
}
