package com.zenbedor.ui.user;

import com.zenbedor.ui.comic.IndicatorFragment;

import java.util.List;

/**
 * The signed-in user's comments, in a tab for those on pictures and one for those on videos.
 */
public class MyCommentFragment extends IndicatorFragment {
    public static final String Tag = "MyCommentFragment";

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Both tabs are CommentFragment; only the key, "pic" or "anim", tells them apart.
        tabs.add(new TabInfo(0, "图片", "pic", CommentFragment.class));
        tabs.add(new TabInfo(1, "视频", "anim", CommentFragment.class));
        return 0;
    }
}
