/*
 * Binds a chapter's comments to list rows and routes taps on them. setTap gives the story and
 * chapter: the story marks the author's comments and decides who may delete, and the chapter names
 * the target of a deletion. Pages arrive through addItemTop and addItemLast, and getItem reads the
 * list backwards so the first comment added shows at the bottom. Each row's views carry their
 * comment as tag, and clickListener reads it back. A delete from the action sheet goes through
 * moreDelegate to the server, and the comment leaves the list only once the server reports
 * success.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * The comments of a story chapter, the newest at the bottom: the pages come newest first, and
 * older pages are added after them. A comment's face opens its writer's page, "回复" replies
 * through the delegate, and a tap on the text opens the comment's action sheet; its writer, the
 * story's author and the super-admin may delete it there.
 */
public class TapCommentAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Receives replies, both from a row's reply button and from the action sheet; when it is null,
     * replies do nothing.
     */
    CommentMoreDialog.commentdelegate delegate;
    /**
     * Kept in the order added: the first page's newest comment at index 0, and older comments
     * towards the end.
     */
    private LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();
    ImageWorker m_imgWorker;
    TaptapItem mtapitem;
    TapPartItem mtappart;

    public TapCommentAdapter(Context context, CommentMoreDialog.commentdelegate delegate) {
        mContext = context;
        this.delegate = delegate;
        // Faces are loaded at 100 by 100, and the default face shows until one arrives.
        m_imgWorker = new ImageWorker(context, 100, 100);
        m_imgWorker.setLoadingImage(R.drawable.userdefault);
    }

    public void setTap(TaptapItem tap, TapPartItem part) {
        mtapitem = tap;
        mtappart = part;
    }

    /** Replaces the comments; the caller notifies the list, as with addItemLast. */
    public void addItemTop(List<CommentInfo> datas) {
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void addItemLast(List<CommentInfo> datas) {
        m_listInfo.addAll(datas);
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions count from the end. With 3 comments, position 0 reads index 2, the oldest, and
        // position 2 reads index 0, the newest, so the newest sits at the bottom.
        return m_listInfo.get(m_listInfo.size() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are set once per inflated row. The tags set below on each bind tell them which
        // comment a recycled row shows now.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.piccomment_list_item, null);
            convertView.findViewById(R.id.userpic).setOnClickListener(clickListener);
            convertView.findViewById(R.id.replyview).setOnClickListener(clickListener);
            convertView.findViewById(R.id.contentview).setOnClickListener(clickListener);
            convertView.findViewById(R.id.empty_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.likeview).setVisibility(View.GONE);
        }
        CommentInfo info = (CommentInfo) getItem(position);
        ((TextView) convertView.findViewById(R.id.username)).setText(info.username);
        ((TextView) convertView.findViewById(R.id.contentview)).setText(info.content);
        ((TextView) convertView.findViewById(R.id.indextip)).setText(info.commenttime);
        // A uid that does not parse counts as 0. With no story set, no comment is marked as the
        // author's.
        boolean bauthor = mtapitem != null && StringUtils.String2Int(info.uid, 0) == mtapitem.uid;
        convertView.findViewById(R.id.userlz).setVisibility(bauthor ? View.VISIBLE : View.GONE);
        ImageView userpic = (ImageView) convertView.findViewById(R.id.userpic);
        // The face is loaded from its URL alone, with no local path.
        m_imgWorker.loadImage("", info.userface, userpic);
        userpic.setTag(info);
        convertView.findViewById(R.id.replyview).setTag(info);
        convertView.findViewById(R.id.contentview).setTag(info);
        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view with this listener is tagged with its comment in getView.
            CommentInfo info = (CommentInfo) v.getTag();
            if (v.getId() == R.id.userpic) {
                UserItem user = new UserItem();
                user.id = StringUtils.String2Int(info.uid, 0);
                user.name = info.username;
                user.upic = info.userface;
                SocialMgr.getInstance().showUserActivity(user, SocialMgr.TAP_TAB);
            } else if (v.getId() == R.id.replyview) {
                if (delegate != null) {
                    delegate.replyComment(info);
                }
            } else if (v.getId() == R.id.contentview) {
                CommentMoreDialog dlg = new CommentMoreDialog(mContext);
                dlg.setComment("tappart", info, moreDelegate);
                // Delete stays for a signed-in user who wrote the comment or the story, and for
                // admin type 2 whether or not they are signed in. Anyone else gets the sheet
                // without it.
                int uid = ModMgr.getUserMgr().getUserID();
                boolean bmine = ModMgr.getUserMgr().isLogin()
                        && (StringUtils.String2Int(info.uid, 0) == uid || (mtapitem != null && mtapitem.uid == uid));
                if (!bmine && ModMgr.getUserMgr().getAdminType() != 2) {
                    dlg.hidedeletebtn();
                }
                dlg.show();
            }
        }
    };

    CommentMoreDialog.commentdelegate moreDelegate = new CommentMoreDialog.commentdelegate() {
        @Override
        public void replyComment(CommentInfo info) {
            if (delegate != null) {
                delegate.replyComment(info);
            }
        }

        @Override
        public void deleteComment(final CommentInfo info) {
            // With no chapter set, the chapter id sent is 0.
            CommentLikeMgr.getInst().deleteComment(info, "tappart", mtappart == null ? 0 : mtappart.id,
                    new ResultDelegate() {
                        @Override
                        public void onResult(boolean bsuccess) {
                            if (bsuccess) {
                                // The comment is removed only after the server agrees. It is the
                                // same object the sheet was given, so remove finds it in the list.
                                m_listInfo.remove(info);
                                notifyDataSetChanged();
                            }
                        }
                    });
        }
    };
}
