/*
 * Holds the comments in a linked list and renders each as one row, reusing the row view it is
 * given. The kind label is fixed in the constructor and leads every row's time; addItemLast
 * appends a page and addItemTop swaps in a first page.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.folkking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * One-column list of the user's own comments of one kind (type 1 on pictures, 2 on videos, 0 on
 * posts): what was said, what it answered, when, and its likes.
 */
public class StaggeredCommentAdapter extends BaseAdapter {
	private final LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();
	private final String kind;

	public StaggeredCommentAdapter(Context context, int type) {
		// Any type but 1 or 2, e.g. 0 or 5, gets the posts label.
		kind = type == 1 ? "评论了图片" : type == 2 ? "评论了视频" : "评论了帖子";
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
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.mycomment_list_item, null);
		}
		CommentInfo info = m_listInfo.get(position);
		((TextView) convertView.findViewById(R.id.contentview)).setText(info.content);
		TextView reply = (TextView) convertView.findViewById(R.id.replycontentview);
		// A reused row shows or hides the reply line afresh on each bind, from this row's reply
		// text alone.
		reply.setVisibility(TextUtils.isEmpty(info.replycontent) ? View.GONE : View.VISIBLE);
		reply.setText("@" + info.replyusername + ":" + info.replycontent);
		((TextView) convertView.findViewById(R.id.commenttime)).setText(kind + "  " + info.commenttime);
		((TextView) convertView.findViewById(R.id.likeview)).setText(" " + info.favnum);
		return convertView;
	}

	/**
	 * Neither add method notifies the list; new rows show once notifyDataSetChanged is called.
	 */
	public void addItemLast(List<CommentInfo> datas) {
		m_listInfo.addAll(datas);
	}

	/** Replaces the whole list. */
	public void addItemTop(List<CommentInfo> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}
}
