/*
 * Shows comic comments from an in-memory list, with one row standing in for an empty list to show
 * the empty text. Rows keep their views in a ViewHolder, and the shared listener l reads the row's
 * CommentInfo from the tapped view's tag. A like posts to the server on a NET pool thread and
 * applies the reply through MessageManager.syncRun; the avatar opens the user page; reply goes to
 * the CommentDelegate; more reports the comment. addItemTop and addItemLast change the list
 * without notifying, so callers must refresh the list view.
 */
package com.zenbedor.ui.comic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ComicCommentListAdapter extends BaseAdapter {
	static final int COMIC_INTER = 10;
	static final double COMIC_WH_RADIO = 0.85;

	ImageWorker m_imgWorker;
	Context context;
	/**
	 * The adapter refreshed after a successful like, in place of this one.
	 */
	BaseAdapter rootadapter;
	CommentDelegate commentdelegate;

	class ViewHolder {
		ImageView imageView;
		TextView contentView;
		TextView replyContent;
		TextView userView;
		TextView timeView;
		TextView replyView;
		TextView moreView;
		TextView likeView;
	}

	public ComicCommentListAdapter(Context context, BaseAdapter rootadapter,
			CommentDelegate caller) {
		m_imgWorker = new ImageWorker(context, 100, 100);
		this.context = context;
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		this.rootadapter = rootadapter;
		this.commentdelegate = caller;
	}

	private LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();

	@Override
	public int getCount() {
		// One row for an empty list so getView can show the empty text; getView checks for
		// emptiness itself and does not fetch position 0 in that case.
		if (m_listInfo.size() == 0) {
			return 1;
		}
		return (int) m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder and listeners are set up only for new views; recycled views keep them and get
		// fresh data and tags below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.userpic);
			holder.imageView.setOnClickListener(l);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.contentview);
			holder.userView = (TextView) convertView
					.findViewById(R.id.username);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.commenttime);
			
			holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
			holder.likeView.setOnClickListener(l);
			
			convertView.setTag(holder);
			holder.replyView = (TextView) convertView
					.findViewById(R.id.replyview);
			holder.replyView.setOnClickListener(l);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.replycontentview);
			
			holder.moreView = (TextView) convertView.findViewById(R.id.moreview);
			holder.moreView.setOnClickListener(l);
		}

		// These two views are looked up on every bind because the holder does not carry them.
		TextView emptyText = (TextView) convertView
				.findViewById(R.id.empty_text);
		View m_panel_layer = convertView.findViewById(R.id.comment_layer);
		if (m_listInfo.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			m_panel_layer.setVisibility(View.GONE);
		} else {
			// INVISIBLE, unlike GONE, keeps the empty text's space in filled rows.
			emptyText.setVisibility(View.INVISIBLE);
			m_panel_layer.setVisibility(View.VISIBLE);

			CommentInfo info = m_listInfo.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.userView.setText(info.username);
			
			// A uid of "0" hides reply and more; the avatar tap also ignores an id of 0.
			if("0".equals(info.uid))
			{
				holder.replyView.setVisibility(View.INVISIBLE);
				holder.moreView.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.replyView.setVisibility(View.VISIBLE);
				holder.moreView.setVisibility(View.VISIBLE);
			}
			// For a reply, this line shows the quoted comment as "@name:text" and the content line
			// below becomes "回复 name:text".
			if(TextUtils.isEmpty(info.replycontent))
			{
				holder.replyContent.setVisibility(View.GONE);
			}
			else
			{
				holder.replyContent.setVisibility(View.VISIBLE);
				String replyname = info.replyusername;
				String replycontent = info.replycontent;
				holder.replyContent.setText("@"+replyname + ":" + replycontent);
			}
			
			if (TextUtils.isEmpty(info.replycontent))
				holder.contentView.setText(info.content);
			else {
				String replyname = info.replyusername;
				String replycontent = info.content;
				holder.contentView.setText("回复 " + replyname + ":"
						+ replycontent);
			}
			
			holder.timeView.setText(info.commenttime);
			
			// Bounds must be set because setCompoundDrawables draws at the drawable's own bounds;
			// liked rows get the selected icon and red text, others a grey color.
			if(CommentLikeMgr.getInst().isCommentLiked(info.rid))
			{
				Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.like_select);
				drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xffb70000);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			else
			{
				Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.like);
				drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xff757575);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			
			// Tags are refreshed on every bind because recycled views would otherwise keep an
			// earlier row's comment for listener l.
			holder.imageView.setTag(info);
			holder.likeView.setTag(info);
			holder.replyView.setTag(info);
			holder.moreView.setTag(info);
			// The leading space keeps the count apart from the icon.
			holder.likeView.setText(" " + info.favnum);
			m_imgWorker.loadImage("", info.userface, holder.imageView);
		}
		return convertView;
	}

	public interface CommentDelegate {
		public void replyComment(String rid, String username);
	}

	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.likeview) {
				final CommentInfo info = (CommentInfo) v.getTag();
				// Already liked: a toast only, no request.
				if(!CommentLikeMgr.getInst().isCommentLiked(info.rid))
				{
					postLike(info);
				}
				else
				{
					BaseToast.show("您已点过赞");
				}
				
			} else if (id == R.id.userpic) {
				CommentInfo info = (CommentInfo) v.getTag();
				UserItem user = new UserItem();
				// A uid that String2Int turns into 0, such as "0", opens nothing.
				user.id = StringUtils.String2Int(info.uid, 0);
				if (user.id == 0)
					return;
				user.upic = info.userface;
				user.name = info.username;
				SocialMgr.getInstance().showUserActivity(user);

			} else if (id == R.id.replyview) {
				CommentInfo info = (CommentInfo) v.getTag();
				commentdelegate.replyComment(info.rid, info.username);
			}
			else if(id == R.id.moreview)
			{
				CommentInfo info = (CommentInfo) v.getTag();
				ReportMgr.getInst().reportComment(info, "comic", context);
			}
		}
	};

	public void addItemLast(List<CommentInfo> arr) {
		// Appends after the current comments.
		m_listInfo.addAll(arr);
	}

	public void addItemTop(List<CommentInfo> arr) {
		// Clears first, so this replaces the whole list rather than inserting at the top.
		m_listInfo.clear();
		m_listInfo.addAll(arr);
	}

	public List<CommentInfo> getList() {
		// Returns the live list, so changes made by callers show in the adapter on its next
		// refresh.
		return m_listInfo;
	}
	
	/**
	 * Sends the like off the main thread and handles the reply inside MessageManager.syncRun. An
	 * empty reply, one that cannot be parsed, or a success value other than "ok" only shows a
	 * toast. On "ok", favnum is raised on the shared CommentInfo, the comment is marked liked and
	 * rootadapter refreshes. The mark is set only on success, so isCommentLiked stays false while
	 * a request is in flight.
	 */
	void postLike(final CommentInfo info)
	{
		MessageManager.Runner job = new MessageManager.Runner(){

			@Override
			public void call() {
				final HashMap<String, String> urlparams = UrlManagerUtils.getUrlSuffixMap();
				// The comment id travels as commentid alongside the common URL suffix parameters.
				urlparams.put("commentid", info.rid);
				final String ret = HttpSession.getStringByPost("http://mobile.comicserver.example/commentprefer1", 
						urlparams, true);
				//达成同步
				MessageManager.getInstance().syncRun(new MessageManager.Runner()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void call() {
						
						if(TextUtils.isEmpty(ret))
						{
							BaseToast.show("网络出问题了，待会再赞吧");
							return;
						}
						HashMap<String, String> map = (HashMap<String, String>) JsonUtils.jsonToMap(ret);
						if(map == null)
						{
							BaseToast.show("等会再点哦");
							return;
						}
						if("ok".equals(map.get("success")))
						{
							//点赞成功
							info.favnum++;
							CommentLikeMgr.getInst().addCommentLiked(info.rid);
							rootadapter.notifyDataSetChanged();
						}
						else
						{
							BaseToast.show("等会再点哦");
						}
					}
					
				});
			}
			
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, job);
	}
}
