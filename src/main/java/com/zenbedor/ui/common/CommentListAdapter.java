/*
 * Lists the comments on one picture, video or music track and handles the taps on each row. The
 * caller picks the target with one of the set methods, fills the list with addItemTop or
 * addItemLast, and getView binds rows in reverse list order. Each row view carries its CommentInfo
 * as a tag, so the shared click listener and the more-actions dialog delegate can act on it. Likes
 * go through CommentLikeMgr, routed by the current type, and a successful delete removes the
 * comment from the list.
 */
package com.zenbedor.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * The comments of a picture, video or track: setPic, setVideo or setMusic says whose.
 */
public class CommentListAdapter  extends  BaseAdapter {
	Context	mContext;
	/**
	 * Backing list: getView reads it in reverse, and getList hands out this same instance, so
	 * changes made through it show on the next refresh.
	 */
	private  LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();
	ImageWorker m_imgWorker;
	/** "pic", "anim" or "music"; the id and uploader of the commented item. */
	String type = "anim";
	int contentid;
	int owneruid;
	CommentMoreDialog.commentdelegate delegate;
	/**
	 * One listener serves every row view. It tells them apart by view id and reads the row's
	 * CommentInfo from the tag set in getView.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.userpic)
			{
				CommentInfo tempinfo=(CommentInfo)v.getTag();
				UserItem artist=new UserItem();
				// A uid that does not parse becomes 0.
				artist.id=StringUtils.String2Int(tempinfo.uid, 0);
				artist.upic=tempinfo.userface;
				artist.name=tempinfo.username;
				SocialMgr.getInstance().showUserActivity(artist, 1);
			} 
			else if(v.getId()==R.id.likeview)
			{
			    //点赞功能
				CommentInfo info=(CommentInfo)v.getTag();
				// Own comments can't be liked: the tap is ignored silently when the logged-in id
				// equals the comment's uid.
				if(ModMgr.getUserMgr().getUserID()==StringUtils.String2Int(info.uid, 0))
				{
					//不能给自己点赞
					return;
				}
				// An already liked comment only gets a toast and a return, so the count below
				// rises at most once per comment.
				if(!isLiked(info.rid))
				{
					postLike(info);
				}else
				{
					BaseToast.show("您已点过赞");
					return;
				}
				// The count and local liked record change right after the post call, not in
				// response to its result, so the row shows the like at once.
				info.favnum++;
				addLiked(info.rid);
				notifyDataSetChanged();
			}else if(v.getId()==R.id.replyview)
			{
				//回复功能
				CommentInfo info=(CommentInfo)v.getTag();
				if(delegate!=null)
					delegate.replyComment(info);
			}else if(v.getId()==R.id.contentview)
			{
				// Tapping the comment text opens the more-actions dialog.
				showCommentMoreDialog((CommentInfo)v.getTag());
			}
		}
	};

	public CommentListAdapter(Context mc,CommentMoreDialog.commentdelegate commdelegate) {
		super();
		mContext = mc;
		delegate=commdelegate;
		// Avatars load through a 100 by 100 worker that shows a placeholder while loading.
		m_imgWorker = new ImageWorker(mContext, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * Each setter switches the type used to route like lookups and posts, and sets the ids used
	 * for like posts, the poster tag and delete rights. Call one before rows are bound.
	 */
	public void setVideo(VideoItem video)
	{
		type = "anim";
		contentid = video.id;
		owneruid = video.uid;
	}

	public void setPic(PicItem pic)
	{
		type = "pic";
		contentid = pic.id;
		owneruid = pic.userid;
	}

	public void setMusic(MusicItem music)
	{
		type = "music";
		contentid = music.id;
		owneruid = music.uid;
	}

	/**
	 * Any type other than "pic" or "music", including the default "anim", uses the anim records;
	 * addLiked and postLike route the same way.
	 */
	private boolean isLiked(String rid)
	{
		if ("pic".equals(type))
			return CommentLikeMgr.getInst().isPicCommentLiked(rid);
		if ("music".equals(type))
			return CommentLikeMgr.getInst().isMusicCommentLiked(rid);
		return CommentLikeMgr.getInst().isAnimCommentLiked(rid);
	}

	private void addLiked(String rid)
	{
		if ("pic".equals(type))
			CommentLikeMgr.getInst().addPicCommentLiked(rid);
		else if ("music".equals(type))
			CommentLikeMgr.getInst().addMusicCommentLiked(rid);
		else
			CommentLikeMgr.getInst().addAnimCommentLiked(rid);
	}

	private void postLike(CommentInfo info)
	{
		if ("pic".equals(type))
			CommentLikeMgr.getInst().postPicCommentLike(info, contentid);
		else if ("music".equals(type))
			CommentLikeMgr.getInst().postMusicCommentLike(info, contentid);
		else
			CommentLikeMgr.getInst().postAnimCommentLike(info, contentid);
	}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Layout inflation，布局渲染
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			view= inflater.inflate(R.layout.piccomment_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) view.findViewById(R.id.userpic);
			viewHolder.imageView.setOnClickListener(itemClickListener);
			viewHolder.contentView = (TextView) view.findViewById(R.id.contentview);
			viewHolder.contentView.setOnClickListener(itemClickListener);
			viewHolder.userView= (TextView) view.findViewById(R.id.username);
			viewHolder.likeView=(TextView)view.findViewById(R.id.likeview);
			viewHolder.likeView.setOnClickListener(itemClickListener);
			viewHolder.replyView=view.findViewById(R.id.replyview);
			viewHolder.replyView.setOnClickListener(itemClickListener);
			viewHolder.indexView=(TextView) view.findViewById(R.id.indextip);
			view.setTag(viewHolder);
		}
		
		// With an empty list getCount still reports 1, so this single row shows the empty text and
		// hides the comment layer.
		TextView noResultView=(TextView) view.findViewById(R.id.empty_text);
		View ChatView=view.findViewById(R.id.comment_layer);
		if(m_listInfo.size()==0)
		{
			//显示暂无点评
			noResultView.setVisibility(View.VISIBLE);
			ChatView.setVisibility(View.GONE);
		}else
		{
			noResultView.setVisibility(View.INVISIBLE);
			ChatView.setVisibility(View.VISIBLE);
			
			// Rows are shown in reverse list order: with 5 comments, position 0 shows index 4 and
			// position 4 shows index 0.
			int true_pos=m_listInfo.size()-position-1;
			
			CommentInfo commentitem= m_listInfo.get(true_pos);
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			viewHolder.userView.setText( commentitem.username);
			//楼主
			TextView lzView=(TextView) view.findViewById(R.id.userlz);
			// The poster tag shows only when the commenter's uid matches the uploader's uid.
			if(contentid!=0)
			{
				if(StringUtils.String2Int(commentitem.uid, 0)==owneruid)
				{
					lzView.setVisibility(View.VISIBLE);
				}else
					lzView.setVisibility(View.GONE);
			}else
			{
				lzView.setVisibility(View.GONE);
			}
			
			//检测管理员
			if(ModMgr.getUserMgr().getAdminType()>0)
			{
				// For admins (admin type above 0) the uid is appended to the name, giving for
				// example "name_123".
				viewHolder.userView.setText( commentitem.username+"_"+commentitem.uid);
			}
			viewHolder.contentView.setText(commentitem.content);
			//判断是否点过赞
			if(isLiked(commentitem.rid))
			{
				// setCompoundDrawables uses the drawable's own bounds, so each icon gets them set
				// first. Liked rows use the selected icon with red text.
				Drawable notice = parent.getContext().getResources().getDrawable(R.drawable.like_select); 
				notice.setBounds(0, 0, notice.getMinimumWidth(), notice.getMinimumHeight());
				viewHolder.likeView.setTextColor(0xffb70000);
				viewHolder.likeView.setCompoundDrawables(notice,null,null,null);
			}
			else
			{
				Drawable notice = parent.getContext().getResources().getDrawable(R.drawable.like); 
				notice.setBounds(0, 0, notice.getMinimumWidth(), notice.getMinimumHeight());
				viewHolder.likeView.setTextColor(0xff212121);
				viewHolder.likeView.setCompoundDrawables(notice,null,null,null);
			}
			// Tags are reset on every bind because views are recycled; the click listener relies
			// on them pointing at this row's comment.
			viewHolder.imageView.setTag(commentitem);
			viewHolder.replyView.setTag(commentitem);
			viewHolder.contentView.setTag(commentitem);
			// A zero count shows only the icon; otherwise the count follows a leading space.
			if(commentitem.favnum==0)
				viewHolder.likeView.setText("");
			else
				viewHolder.likeView.setText(" "+commentitem.favnum);
			// Floor number: with totalnum 20 and 5 loaded comments, position 0 gets 16 and
			// position 4 gets 20. A totalnum of 0 skips this.
			if(totalnum!=0)
			{
				int indexcount=totalnum-m_listInfo.size()+position+1;
				viewHolder.indexView.setText(indexcount+"楼");
			}
			viewHolder.likeView.setTag(commentitem);
			m_imgWorker.loadImage("", commentitem.userface, viewHolder.imageView);
		}

		return view;
	}
	
	static final int COMIC_INTER = 10;
	static  final  double COMIC_WH_RADIO=0.85;
	
	/**
	 * Total comment count from the caller, used only for floor numbers; 0 turns them off.
	 */
	int totalnum;
	public void	setTotalNum(int total)
	{
		totalnum=total;
	}
	/**
	 * True while a delete request is in flight; a second delete is refused until the result
	 * arrives.
	 */
	boolean bdeleting;
	/**
	 * Everyone gets the dialog. The delete button stays only for a logged-in user who uploaded the
	 * item or wrote the comment, or for admin type 2.
	 */
	void showCommentMoreDialog(CommentInfo info)
	{
		CommentMoreDialog  moredialog=new CommentMoreDialog(mContext);
		moredialog.setComment(type, info, commdelegate);
		int userid=ModMgr.getUserMgr().getUserID();
		if(ModMgr.getUserMgr().isLogin()&&
				(owneruid==userid||StringUtils.String2Int(info.uid, 0)==userid))
		{
			//显示删除
			moredialog.show();
		}else if(ModMgr.getUserMgr().getAdminType()==2)
		{
			//显示删除按钮
			moredialog.show();
		}
		else
		{
			moredialog.hidedeletebtn();
			//隐藏删除按钮
			moredialog.show();
		}
	}
	/**
	 * Delegate handed to the more-actions dialog: replies pass on to the outer delegate, while
	 * deletes run here.
	 */
	CommentMoreDialog.commentdelegate commdelegate=new CommentMoreDialog.commentdelegate() {
		
		@Override
		public void replyComment(CommentInfo info) {
			if(delegate!=null)
				delegate.replyComment(info);	
		}
		
		@Override
		public void deleteComment(final CommentInfo info) {
			if(bdeleting)
			{
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting=true;
			
			//执行删除方法
			CommentLikeMgr.getInst().deleteComment(info, type, contentid, new ResultDelegate() {
				
				@Override
				public void onResult(boolean bsuccess) {
					bdeleting=false;
					if(bsuccess)
					{
						m_listInfo.remove(info);
						notifyDataSetChanged();
					}
					
				}
			});
		}
	};
	
	

	@Override
	public int getCount() {
		// An empty list still yields one row so the empty text can be shown.
		if (m_listInfo.size() == 0)
			return 1;
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * addItemLast appends and addItemTop replaces the whole list. Neither notifies, so the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public void addItemLast(List<CommentInfo> datas) {
		m_listInfo.addAll(datas);
	}
	
	public void addItemTop(List<CommentInfo> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}
	
	/**
	 * Unlike the add methods, this one refreshes the view itself.
	 */
	public void clearItem() {
		m_listInfo.clear();
		 notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
		TextView  contentView;
		TextView  userView;
		TextView likeView;
		View replyView;
		TextView indexView;
	}
	
	public List<CommentInfo> getList()
	{
		return m_listInfo;
	}
	
	 

}
