/*
 * Sends a story with its cover, introduction and tag, or sends only a new chapter, through
 * UploadTapMgr. setTapItem must come before onCreateView, which reads the item to fill the form.
 * An item id above 0 chooses chapter mode. The publish tap copies the form into the item and
 * starts the upload with this fragment as delegate. The upload callbacks then drive a progress tip
 * and a busy flag, which blocks leaving and publishing again until the upload ends.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.UploadTapMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes the story made in MakeTapActivity through UploadTapMgr: a new story needs a cover,
 * an introduction and a tag; a story that is already up gets its chapter added.
 */
public class UploadTapFragment extends Fragment implements UploadDelegate {

    private TaptapItem mtapitem;
    private View rootview;
    /**
     * True from onUploadStart until onUploadFinish; back and publish taps are ignored in the
     * meantime.
     */
    private boolean buploading;

    public void setTapItem(TaptapItem item) {
        mtapitem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.uploadtap_fragment, container, false);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText(mtapitem.id > 0 ? "发布新章节" : "发布");
        ((TextView) rootview.findViewById(R.id.tv_Right)).setText("发布");
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
        rootview.findViewById(R.id.thumb).setOnClickListener(onclick);
        ((EditText) rootview.findViewById(R.id.desedit)).setText(mtapitem.des);
        ((EditText) rootview.findViewById(R.id.tagedit)).setText(mtapitem.tag);
        // A story that is already up (id above 0) only gets a chapter, so its cover, introduction
        // and tag fields are hidden.
        rootview.findViewById(R.id.infopanel).setVisibility(mtapitem.id > 0 ? View.GONE : View.VISIBLE);
        showThumb();
        return rootview;
    }

    void showThumb() {
        // A missing path or a failed decode leaves the cover image as it was.
        Bitmap bm = TextUtils.isEmpty(mtapitem.thumbpath) ? null : ImageManager.getBitmap(mtapitem.thumbpath, true);
        if (bm != null) {
            ((ImageView) rootview.findViewById(R.id.thumb)).setImageBitmap(bm);
        }
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                if (!buploading) {
                    MakeTapActivity.getInstance().showUploadPanel(false);
                }
            } else if (v.getId() == R.id.thumb) {
                // Opens the picker with nothing preselected and a limit of one picture; the answer
                // comes to onActivityResult.
                PickImageControl.getInstance().jumpToPickImagesPage(UploadTapFragment.this, new ArrayList<String>(), 1);
            } else if (v.getId() == R.id.tv_Right) {
                if (buploading) {
                    return;
                }
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                // The fields are copied into the item in both modes and before the check, so a
                // failed check keeps what was typed.
                mtapitem.des = ((EditText) rootview.findViewById(R.id.desedit)).getText().toString().trim();
                mtapitem.tag = ((EditText) rootview.findViewById(R.id.tagedit)).getText().toString().trim();
                boolean baddpart = mtapitem.id > 0;
                // Only a new story needs all three. For example, a tag of only spaces trims to
                // empty and stops the upload here.
                if (!baddpart && (TextUtils.isEmpty(mtapitem.thumbpath) || TextUtils.isEmpty(mtapitem.des)
                        || TextUtils.isEmpty(mtapitem.tag))) {
                    BaseToast.show("请设置封面、简介和标签");
                    return;
                }
                UploadTapMgr.getInstance().uploadtap(mtapitem, UploadTapFragment.this, baddpart);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick changes the cover, and the first path is the one taken. super runs
        // in every case.
        if (resultCode == Activity.RESULT_OK) {
            List<String> paths = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
            if (!paths.isEmpty()) {
                mtapitem.thumbpath = paths.get(0);
                showThumb();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUploadStart() {
        buploading = true;
        TextView tip = (TextView) rootview.findViewById(R.id.loadingtip);
        tip.setText("正在上传");
        tip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadProgress(int percent) {
        ((TextView) rootview.findViewById(R.id.loadingtip)).setText("正在上传 " + percent + "%");
    }

    @Override
    public void onUploadFinish(boolean bsuccess) {
        buploading = false;
        rootview.findViewById(R.id.loadingtip).setVisibility(View.GONE);
        if (bsuccess) {
            // the draft is up: it is not offered again
            ConfMgr.setStringValue("appconfig", "tapsavetmp", "", false);
            BaseToast.show("发布成功");
            getActivity().finish();
        } else {
            // On failure the page stays open with the form as filled, so the user can publish
            // again.
            BaseToast.show("发布失败,请稍后再试");
        }
    }
}
