package com.zenbedor.ui.cp;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.PicList;

/**
 * Picture likes. The pictures the user liked are kept in the list manager's picture list (the
 * "fupic" table); a new like is also counted by the server (act=likepic), which answers
 * "success".
 */
public class PicLikeMgr {
	/**
	 * Created when the class loads. The liked pictures live in the list manager, so this object
	 * holds no state of its own.
	 */
	private static PicLikeMgr instance = new PicLikeMgr();

	private PicLikeMgr() {
	}

	public static PicLikeMgr getInst() {
		return instance;
	}

	private PicList likedList() {
		return ModMgr.getListMgr().getPicList();
	}

	public boolean isPicLiked(int id) {
		// Id 0 is never reported as liked.
		return id != 0 && likedList().indexOfEx(id) != -1;
	}

	/** Likes the picture once: kept in the liked list, counted on the picture and by the server. */
	public void postLike(final PicItem pic, LikeRefreshDelegate delegate) {
		if (isPicLiked(pic.id)) {
			BaseToast.show("已经喜欢过了");
			return;
		}
		// The local list and the picture's count change at once on this thread. The server's
		// answer is never read, so the local like stands whatever the request returns.
		likedList().add(pic);
		pic.prefer++;
		if (delegate != null)
			delegate.refresh();
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				HttpSession.getString("http://api.example/php/server.php?act=likepic&rid=" + pic.id + "&"
						+ UrlManagerUtils.getUrlSuffix());
			}
		});
	}

	/** Writes the liked list out now (the app is leaving). */
	public void savePicLikeArr() {
		likedList().save();
	}

	public interface LikeRefreshDelegate {
		void refresh();
	}
}
