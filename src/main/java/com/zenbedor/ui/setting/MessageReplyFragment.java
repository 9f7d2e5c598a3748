/*
 * Reply screen for a comment on a picture or an animation. MessageMoreDialog passes in the fetched
 * content item and the comment through setInfo before showing it; onCreateView quotes the comment,
 * and the send button posts the typed text as a picture or animation comment depending on the
 * item's type. A successful post hides the keyboard and closes the fragment, while a failed one
 * leaves it open with the text intact. Analytics page timing starts in onCreateView and ends in
 * onDestroy.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.umeng.analytics.MobclickAgent;

public class MessageReplyFragment extends BaseSwipeFragment {
	public static final String Tag="MessageReplyFragment";
	/**
	 * Type 1 is handled as a PicItem and type 2 as a VideoItem when posting.
	 */
	FollowItem datainfo;
	CommentInfo commentInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.messagereply_fragment, container,false);
		// Kept so the click handler and the post callbacks can reach the edit box later.
		rootview=view;
		((BaseImageView)view.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		((TextView)view.findViewById(R.id.headtitle)).setText("回复评论");
		view.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		((TextView)view.findViewById(R.id.oldtext)).setText("@"+commentInfo.username+":"+commentInfo.content);
		MobclickAgent.onPageStart( "MessageReplyFragment"); 
		return view;
	}
	
	ImageWorker m_imgWorker;
	 
	 void setInfo(FollowItem item,CommentInfo c){
		 datainfo=item;
		 commentInfo=c;
	 }
	 
	 View rootview;
	 View.OnClickListener onclick=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.returnbtn){
					close();
				}else if(v.getId()==R.id.tv_Right){
					String text=((EditText)rootview.findViewById(R.id.contentview)).getText().toString();
					// Empty text only shows a toast; item types other than 1 or 2 send nothing.
					if(TextUtils.isEmpty(text)){
						BaseToast.show("请输入回复内容");
						return;
					}else if(datainfo.type==1){
						postpiccomment(text);
					}else if(datainfo.type==2){
						postanimcomment(text);
					}
				}
			}
			
		};
	
	 void postanimcomment(String comment) {
		 VideoItem animinfo=(VideoItem)datainfo;
	        if (!TextUtils.isEmpty(commentInfo.rid)) {
	        	comment = "@" + commentInfo.username + " " + comment;
	        }
	        
	        CommentLikeMgr.getInst().postAnimComment(comment,  commentInfo.rid, animinfo, null, new ResultDelegate() {
				
				@Override
				public void onResult(boolean isok) {
					if(isok){
						// The keyboard is hidden before closing so it does not linger over the
						// previous screen.
						UIUtils.hideKeyboard((EditText)rootview.findViewById(R.id.contentview));
						close();
						
					}
				}
			});
	    }
	 
	 /**
	  * Same flow as the animation path, sent through CommentMgr with an empty string as the fourth
	  * argument.
	  */
	 void postpiccomment(String comment) {
		   PicItem picinfo=(PicItem)datainfo;
	        if (!TextUtils.isEmpty(commentInfo.rid)) {
	        	comment = "@" + commentInfo.username + " " + comment;
	        }
	        
	        CommentMgr.getInst().postPicComment(comment, commentInfo.rid, picinfo, "", new ResultDelegate() {
				
				@Override
				public void onResult(boolean isok) {
					if(isok){
						UIUtils.hideKeyboard((EditText)rootview.findViewById(R.id.contentview));
						close();
					}
				}
			});
	    }
	 
	@Override
	public void Resume(){
		
		super.Resume();
	}
	@Override
	public void Pause(){
		
		super.Pause();
	}
	@Override
	public void onDestroy() {
		MobclickAgent.onPageEnd( "MessageReplyFragment"); 
		super.onDestroy();
	}
	
}
