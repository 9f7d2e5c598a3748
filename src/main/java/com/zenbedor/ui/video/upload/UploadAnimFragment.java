/*
 * Builds the publish form and sends the finished video through UploadMusicMgr, which reports back
 * through this fragment's UploadDelegate methods. The picked video arrives through setAnimInfo
 * either before or after the view exists, so setAnimStatus is called from both places and does
 * nothing until both are there. The tag list starts with no row selected; until a row is tapped
 * seltag stays null and an empty tag is sent. Publishing checks the description, its length and
 * the picked video, in that order, before starting the upload.
 */
package com.zenbedor.ui.video.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.UploadMusicMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.video.AnimTagAdapter;
import com.zenbedor.ui.video.AnimTagMgr;

/**
 * Form for publishing a video of the device: the video (picked in LocalAnimFragment), a
 * description and a tag; the upload's progress and result arrive through UploadDelegate.
 */
public class UploadAnimFragment extends BaseSwipeFragment implements UploadDelegate {
    public static final String Tag = "UploadAnimFragment";
    private View rootview;
    AnimInfo animInfo;
    AnimTagAdapter tagAdapter;
    AnimTagMgr.TagItem seltag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.uploadanim_fragment, container, false);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText("发布视频");
        TextView tvright = (TextView) rootview.findViewById(R.id.tv_Right);
        tvright.setText("发布");
        tvright.setOnClickListener(onclick);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.addanimpanel).setOnClickListener(onclick);

        ListView taglist = (ListView) rootview.findViewById(R.id.taglist);
        tagAdapter = new AnimTagAdapter();
        // -1 leaves every row unchosen at first.
        tagAdapter.setSelPos(-1);
        tagAdapter.addItemTop(AnimTagMgr.getInstance().getTagarr());
        taglist.setAdapter(tagAdapter);
        taglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item becomes the tag sent, and its name shows in the tagsel line.
                seltag = (AnimTagMgr.TagItem) tagAdapter.getItem(position);
                tagAdapter.setSelPos(position);
                ((TextView) rootview.findViewById(R.id.tagsel)).setText(seltag.name);
            }
        });
        setAnimStatus();
        return rootview;
    }

    /** The video picked; its cover and file name show in the form. */
    public void setAnimInfo(AnimInfo info) {
        animInfo = info;
        setAnimStatus();
    }

    void setAnimStatus() {
        // Before onCreateView, or before a video is picked, there is nothing to show; onCreateView
        // calls this again, so a video set earlier still appears.
        if (rootview == null || animInfo == null) {
            return;
        }
        TextView animname = (TextView) rootview.findViewById(R.id.animname);
        animname.setText(KwFileUtils.getFileNameByPath(animInfo.filepath));
        animname.setVisibility(View.VISIBLE);
        // The add prompt is hidden once a video takes its place.
        rootview.findViewById(R.id.addanim).setVisibility(View.INVISIBLE);
        ImageView thumb = (ImageView) rootview.findViewById(R.id.thumb);
        thumb.setImageBitmap(ImageManager.getBitmap(animInfo.thumbpath, true));
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.addanimpanel) {
                LocalAnimFragment fragment = new LocalAnimFragment();
                // LocalAnimFragment is given this fragment to return its choice to.
                fragment.setReturnFrag(UploadAnimFragment.this);
                FragmentControl.getInstance().showMainFrag(fragment, LocalAnimFragment.Tag);
            } else if (v.getId() == R.id.tv_Right) {
                String content = ((EditText) rootview.findViewById(R.id.contentedit)).getText().toString();
                if (TextUtils.isEmpty(content)) {
                    BaseToast.show("说点什么吧");
                } else if (content.length() < 5) {
                    BaseToast.show("描述不能少于五个字哦");
                } else if (animInfo == null) {
                    BaseToast.show("请选择要发布的视频");
                } else {
                    animInfo.des = content;
                    // The tag is sent as its id in text, e.g. 3 becomes "3", or as an empty string
                    // when no tag was tapped.
                    animInfo.tag = seltag == null ? "" : "" + seltag.id;
                    UploadMusicMgr.getInstance().uploadAnim(animInfo, UploadAnimFragment.this);
                }
            }
        }
    };

    @Override
    public void onUploadStart() {
        // The loading overlay stays up until onUploadFinish closes the fragment, or hides the
        // overlay on failure.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onUploadProgress(int progress) {
        ((TextView) rootview.findViewById(R.id.loadingtip)).setText("正在发布视频" + progress + "%");
    }

    /**
     * A video of the device uses up today's upload of one (upanimtime, read by LocalAnimFragment),
     * and each one counts towards server_upload_max (AnimIndicatorFragment).
     */
    @Override
    public void onUploadFinish(boolean bSuc) {
        // On failure only the overlay goes, so the form and its picked video remain for another
        // try.
        if (!bSuc) {
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            BaseToast.show("发布失败,请稍后重试");
            return;
        }
        if ("本地".equals(animInfo.source)) {
            ConfMgr.setStringValue("appconfig", "upanimtime", new KwDate().today(), false);
        }
        if (AnimIndicatorFragment.getInstance() != null) {
            AnimIndicatorFragment.getInstance().curUploadAnimNum++;
        }
        close();
        BaseToast.show("发布成功,审核通过之后将会展示给大家");
    }
}
