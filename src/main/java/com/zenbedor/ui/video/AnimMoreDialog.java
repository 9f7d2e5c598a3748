/*
 * Lays out a full-width sheet pinned to the bottom of the screen. Its four action panels share one
 * click listener, and a tag list sits below them, hidden at first. Picking the tag panel swaps the
 * actions for that list, filled from AnimTagMgr. Picking a tag posts the current video to it and
 * closes the sheet. The other panels act on the video passed to setAnim and then close.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.common.ReportMgr;

/**
 * Bottom sheet of the more button of a video page: submit the video to a tag (AnimTagMgr), set it
 * as the live wallpaper (through the MoreDelegate), report it, or cancel. Call setAnim before
 * show.
 */
public class AnimMoreDialog extends Dialog {

    /** Does what the sheet can't do itself. */
    public interface MoreDelegate {
        void setWallpaper();
    }

    protected Activity mContext;
    VideoItem curAnim;
    MoreDelegate delegate;
    AnimTagAdapter tagAdapter;

    public AnimMoreDialog(Activity context) {
        super(context, R.style.action_dialog_fullscreen);
        mContext = context;
        setContentView(R.layout.anim_more_dialog);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The window is stretched to the full width with its height wrapped, and bottom gravity
        // then pins it to the foot of the screen.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        findViewById(R.id.tagpanel).setOnClickListener(clickListener);
        findViewById(R.id.wallpaperpanel).setOnClickListener(clickListener);
        findViewById(R.id.reportpanel).setOnClickListener(clickListener);
        findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
        ListView taglist = (ListView) findViewById(R.id.taglist);
        tagAdapter = new AnimTagAdapter();
        tagAdapter.setSelPos(-1);
        taglist.setAdapter(tagAdapter);
        taglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts the chosen tag for the video given to setAnim, then closes the sheet.
                AnimTagMgr.getInstance().postTag(curAnim, (AnimTagMgr.TagItem) tagAdapter.getItem(position));
                dismiss();
            }
        });
    }

    public void setAnim(VideoItem anim, MoreDelegate delegate) {
        curAnim = anim;
        this.delegate = delegate;
    }

    @Override
    public void show() {
        // The window animation is set on each show just before the dialog appears, so it applies
        // when the sheet opens and when it closes.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        super.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tagpanel) {
                // The tags to choose from open in place of the actions.
                tagAdapter.addItemTop(AnimTagMgr.getInstance().getTagarr());
                tagAdapter.notifyDataSetChanged();
                findViewById(R.id.taglist).setVisibility(View.VISIBLE);
                findViewById(R.id.actionpanel).setVisibility(View.GONE);
                // Returns without dismissing, so the sheet stays open while the user picks a tag.
                return;
            }
            if (v.getId() == R.id.wallpaperpanel) {
                delegate.setWallpaper();
            } else if (v.getId() == R.id.reportpanel) {
                ReportMgr.getInst().reportAnim(curAnim, mContext);
            }
            // The wallpaper, report and cancel panels all end here; cancel only closes the sheet.
            dismiss();
        }
    };
}
