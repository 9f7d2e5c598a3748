package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.taptap.ui.TapReadActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;

public class MessageMoreDialog extends Dialog {
	protected Window window = null;
	protected Context mContext;
	public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
	MessageInfo messageInfo;

	/**
	 * Optional; deleteListener skips it when null.
	 */
	Deletedelegate deldelegate;

	/**
	 * Lets the owner drop the deleted message from its own display.
	 */
	public interface Deletedelegate {
		public void delelemessage(MessageInfo item);
	}

	public MessageMoreDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	public MessageMoreDialog(Context context) {
		this(context, R.style.action_dialog_fullscreen);
	}

	public void setMessageInfo(MessageInfo info) {
		messageInfo = info;
	}

	public void setDeldelegate(Deletedelegate d) {
		deldelegate = d;
	}

	/**
	 * show and dismiss both set the window animation first, so entry and exit use
	 * dialogWindowAnim.
	 */
	@Override
	public void show() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}

	/**
	 * The sheet spans the full width, wraps its height, sits at the bottom of the screen and is
	 * cancelled by an outside touch; all four buttons share listener l.
	 */
	private void initDialog() {
		setContentView(R.layout.message_more_dialog);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		findViewById(R.id.morebtn).setOnClickListener(l);
		findViewById(R.id.replybtn).setOnClickListener(l);
		findViewById(R.id.deletebtn).setOnClickListener(l);
		findViewById(R.id.cancelpanel).setOnClickListener(l);

	}

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.morebtn) {
				if (messageInfo instanceof CommentInfo) {
					requestMore((CommentInfo) messageInfo);
				}
				dismiss();
			} else if (v.getId() == R.id.replybtn) {
				if (messageInfo.type == 0) {
					BaseToast.show("柚次元暂时不支持日常的回复");
					return;
				} else if (messageInfo.type != 3) {
					todotype = 1;
				}
				// Only CommentInfo messages start a request; others just dismiss.
				if (messageInfo instanceof CommentInfo) {
					requestMore((CommentInfo) messageInfo);
				}
				dismiss();
			} else if (v.getId() == R.id.deletebtn) {
				new AlertDialog.Builder(mContext)
						.setMessage("删除这条提醒?")
						.setPositiveButton("确定", deleteListener)
						.setNegativeButton("取消", null).show();
				// The confirmation dialog is separate from this sheet, so it stays up after the
				// dismiss; deleteListener still reads messageInfo from this object.
				dismiss();
			} else if (v.getId() == R.id.cancelpanel) {
				dismiss();
			}
		}
	};
	/**
	 * 0 means view the content and 1 means reply; it is read in the response callback, so it must
	 * be set before requestMore.
	 */
	int todotype = 0;

	/**
	 * Fetches the single item named by the comment's cid and type, with cache reads and writes
	 * both off so the answer comes from the server. An empty response or an unparsed item is
	 * dropped, and item type -1 means the source post is gone.
	 */
	void requestMore(final CommentInfo commentinfo) {
		GaoINet inet = new GaoINet();
		inet.setCacheReadAllowed(false);
		inet.setCacheWriteAllowed(false);
		String b = "http://backend.example/php/community/social.php?act=getonecontent&"
				+ "rid=" + commentinfo.cid + "&type=" + commentinfo.type;
		b = b + "&" + UrlManagerUtils.getUrlSuffix();
		inet.requestAsync(b, new GaoINet.Delegate() {

			@Override
			public void onGaoNetResponseComplete(String data) {
				if (TextUtils.isEmpty(data))
					return;

				FollowItem item = RequestUtils.parseOneMessageContent(data);
				if (item == null)
					return;
				if (item.type == -1) {
					BaseToast.show("源贴已经被删除");
					return;
				}
				// Replying takes precedence over viewing, whatever the item's type.
				if (todotype == 1) {
					replyComment(item);
					return;
				}
				// Type 0 gives a toast, 1 opens the picture preview, 2 the animation player
				// without a transition, and 4 TapReadActivity; any other type does nothing. Types
				// 1 and 2 rely on the parser returning PicItem and VideoItem for them.
				if (item.type == 0) {
					BaseToast.show("柚次元不支持日常的查看");
				} else if (item.type == 1) {
					Intent i = new Intent(MainActivity.getInstance(),
							PicPreviewActivity.class);
					Bundle data1 = new Bundle();
					PicItem p = (PicItem) item;
					data1.putSerializable("pic", p);
					data1.putSerializable("source", "feed");
					i.putExtra("pic", data1);
					UmengEventTracker.trackPicPreview(p);
					MainActivity.getInstance().startActivity(i);
				} else if (item.type == 2) {
					VideoItem v = (VideoItem) item;
					Intent i = new Intent(MainActivity.getInstance(),
							PlayAnimActivity.class);
					Bundle data1 = new Bundle();
					data1.putSerializable("anim", v);
					i.putExtra("anim", data1);
					MainActivity.getInstance().startActivity(i);
					MainActivity.getInstance().overridePendingTransition(0, 0);
				} else if (item.type == 4) {
					Intent i = new Intent(mContext, TapReadActivity.class);
					Bundle data1 = new Bundle();
					data1.putSerializable("tap", item);
					i.putExtra("tap", data1);
					MainActivity.getInstance().startActivity(i);
				}
			}
		});
	}

	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The reminder is deleted by its msgid, then the owner is told so it can update its
			// list.
			SocialMgr.getInstance().deleteRemindMsg(messageInfo.msgid);
			if (deldelegate != null) {
				deldelegate.delelemessage(messageInfo);
			}

		}

	};

	/**
	 * The reply fragment reads both values in onCreateView, so setInfo has to come before the
	 * fragment is shown.
	 */
	void replyComment(FollowItem item) {
		MessageReplyFragment f = new MessageReplyFragment();
		f.setInfo(item, (CommentInfo) messageInfo);
		FragmentControl.getInstance().showMainFrag(f,
				MessageReplyFragment.Tag);
	}

}
