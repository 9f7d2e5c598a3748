/*
 * Shows one kind of the signed-in user's comments in a waterfall on the userpic layout. The
 * inherited strKey picks the kind, and the constructor sets the inherited mTitle to 评论.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.MyCommentWaterfall;

/**
 * The signed-in user's comments of one kind: the key is "pic", "anim" or "feed".
 */
public class CommentFragment extends MyFragment {

    private MyCommentWaterfall mWaterfall;

    public CommentFragment() {
        mTitle = "评论";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        // A new waterfall is made each time the view is created; onDestroy destroys the last one
        // made.
        mWaterfall = new MyCommentWaterfall(strKey);
        mWaterfall.createView(rootview);
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}
