/*
 * Renders each reminder in a reused row and routes its more button to a MessageMoreDialog, which
 * calls delelemessage when the reminder is deleted. A CommentInfo row shows the commenter, face,
 * text, reply and time; any other MessageInfo shows the fixed system notice label with the other
 * fields cleared. addItemLast appends a page and addItemTop swaps in a first page.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.setting.MessageMoreDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * One-column list of the user's reminders: who answered, what they said and what it answered (a
 * notice has none of these). Its "more" button opens the reminder's actions (open the post,
 * reply, delete); a deleted reminder leaves the list.
 */
public class StaggeredMessageAdapter extends BaseAdapter implements MessageMoreDialog.Deletedelegate {
	private final LinkedList<MessageInfo> m_listInfo = new LinkedList<MessageInfo>();
	private final ImageWorker m_imgWorker;

	public StaggeredMessageAdapter(Context context) {
		// Faces load at 100 by 100, with the default face shown while loading.
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.message_list_item, null);
			// The listener is set once per new row; the reminder it acts on is read from the
			// button's tag.
			convertView.findViewById(R.id.moreview).setOnClickListener(moreListener);
		}
		MessageInfo info = m_listInfo.get(position);
		TextView username = (TextView) convertView.findViewById(R.id.username);
		TextView content = (TextView) convertView.findViewById(R.id.contentview);
		TextView reply = (TextView) convertView.findViewById(R.id.replycontentview);
		TextView time = (TextView) convertView.findViewById(R.id.commenttime);
		ImageView userpic = (ImageView) convertView.findViewById(R.id.userpic);
		// Tagging the button on every bind makes a reused row's button open the reminder now
		// shown, not the one it first held.
		convertView.findViewById(R.id.moreview).setTag(info);
		if (info instanceof CommentInfo) {
			CommentInfo c = (CommentInfo) info;
			username.setText(c.username);
			content.setText(c.content);
			reply.setText(c.replycontent);
			reply.setVisibility(TextUtils.isEmpty(c.replycontent) ? View.GONE : View.VISIBLE);
			time.setText(c.commenttime);
			m_imgWorker.loadImage("", c.userface, userpic);
		} else {
			username.setText("系统通知");
			content.setText("");
			reply.setVisibility(View.GONE);
			time.setText("");
			userpic.setImageResource(R.drawable.userdefault);
		}
		return convertView;
	}

	private final View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageMoreDialog dialog = new MessageMoreDialog(v.getContext());
			dialog.setMessageInfo((MessageInfo) v.getTag());
			dialog.setDeldelegate(StaggeredMessageAdapter.this);
			dialog.show();
		}
	};

	@Override
	public void delelemessage(MessageInfo item) {
		// Removes the first reminder equal to the deleted one and redraws the list.
		m_listInfo.remove(item);
		notifyDataSetChanged();
	}

	public void addItemLast(List<MessageInfo> datas) {
		m_listInfo.addAll(datas);
	}

	/** Replaces the whole list. */
	public void addItemTop(List<MessageInfo> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}
}
