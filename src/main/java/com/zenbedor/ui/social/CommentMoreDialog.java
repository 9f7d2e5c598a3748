/*
 * Shows a full-width bottom sheet of actions on one comment. setComment supplies the comment, its
 * type and the delegate before the sheet is shown. Each button closes the sheet first. Reply and
 * delete are then passed to the delegate, report goes to ReportMgr, and cancel only closes.
 */
package com.zenbedor.ui.social;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;

/**
 * Bottom sheet of actions on one comment: reply, report, delete (hidden by hidedeletebtn), cancel.
 * Reply and delete are handed to the commentdelegate; the report goes through ReportMgr under the
 * comment's type ("pic", "anim", "music", ...).
 */
public class CommentMoreDialog extends Dialog {

    /**
     * Carries out what the sheet can't do by itself: it removes or replies to the comment the
     * sheet was opened for.
     */
    public interface commentdelegate {
        void deleteComment(CommentInfo info);

        void replyComment(CommentInfo info);
    }

    Context mContext;
    String type;
    CommentInfo info;
    commentdelegate delegate;

    public CommentMoreDialog(Context context) {
        // The layout and the window settings are applied once here. Every later show reuses them
        // and only the comment changes.
        super(context, R.style.action_dialog_fullscreen);
        mContext = context;
        setContentView(R.layout.comment_more_dialog);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        findViewById(R.id.replybtn).setOnClickListener(clickListener);
        findViewById(R.id.reportbtn).setOnClickListener(clickListener);
        findViewById(R.id.deletebtn).setOnClickListener(clickListener);
        findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
    }

    /**
     * Must be called before the sheet is shown. Otherwise the handlers pass a null comment and a
     * null type.
     */
    public void setComment(String type, CommentInfo info, commentdelegate delegate) {
        this.type = type;
        this.info = info;
        this.delegate = delegate;
    }

    public void hidedeletebtn() {
        // There is no way to show the button again, so it stays hidden for the life of this
        // dialog.
        findViewById(R.id.deletebtn).setVisibility(View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sheet closes before the action runs, so a reply screen or report flow isn't
            // covered by it.
            dismiss();
            // Reply and delete are skipped when no delegate was given. Report doesn't need one.
            if (v.getId() == R.id.replybtn && delegate != null) {
                delegate.replyComment(info);
            } else if (v.getId() == R.id.deletebtn && delegate != null) {
                delegate.deleteComment(info);
            } else if (v.getId() == R.id.reportbtn) {
                ReportMgr.getInst().reportComment(info, type, mContext);
            }
        }
    };
}
