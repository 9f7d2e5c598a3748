/*
 * Hosts the video tab pager, plus a floating button that opens an upload chooser dialog and a
 * reward panel. onCreateView builds on the parent's view, wires the floating button and reward
 * panel to listeners, and stores the fragment in a static field that getInstance returns. The
 * floating button shows the chooser only after storage permission and login both pass. Each
 * chooser button dismisses the dialog and then opens an upload screen. supplyTabs fills the tab
 * list according to AppInfo.isForbIP. onPageSelected saves the current tab to config and asks the
 * newly selected page to load its data.
 */
package com.zenbedor.ui.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.cp.UploadPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.list.AnimListFragment;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class AnimIndicatorFragment extends IndicatorFragment {
    public final static String Tag = "AnimIndicatorFragment";
    /**
     * Set in onCreateView, so getInstance returns null until a view has been created, and
     * afterwards returns the most recently created fragment.
     */
    private static AnimIndicatorFragment instance;
    public int curUploadPicNum = 0;
    /**
     * Compared with the configured upload maximum before the animation upload screen opens.
     * Nothing in this class increments it.
     */
    public int curUploadAnimNum = 0;
    /**
     * Created anew on each floating-button click. The chooser handlers dismiss it before
     * navigating, so it does not remain over the next screen.
     */
    Dialog uptipdialog;
    private boolean binitdata = false;


    /**
     * Shared by the chooser dialog buttons and the reward panel views; it dispatches on the
     * clicked view's id.
     */
    OnClickListener onclick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.uploadpic) {
                //上传表情包
                if (uptipdialog != null) {
                    uptipdialog.dismiss();
                }
                Intent uploadinfo = new Intent(getActivity(), UploadPicFragment.class);
                startActivity(uploadinfo);
            } else if (view.getId() == R.id.uploadanim) {
                if (uptipdialog != null) {
                    uptipdialog.dismiss();
                }
                // A non-positive maximum disables the limit. With the default of 4 and
                // curUploadAnimNum at 4, only the toast shows and the upload screen is not opened.
                int maxnum = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                if (maxnum > 0) {
                    if (curUploadAnimNum >= maxnum) {
                        BaseToast.show("不要刷屏哦，过会儿再发布吧");
                        return;
                    }
                }
                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
            } else if (view.getId() == R.id.rewardpanel) {
                SocialMgr.getInstance().showRewardVideo("cp", getActivity());
            } else if (view.getId() == R.id.closerewardad) {
                // Hides the panel without removing it, so its layout space is kept.
                m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
            } else if (view.getId() == R.id.uploadmusic) {
                if (uptipdialog != null) {
                    uptipdialog.dismiss();
                }
                FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
            } else if (view.getId() == R.id.uploadtap) {
                if (uptipdialog != null) {
                    uptipdialog.dismiss();
                }
                Intent uploadinfo = new Intent(getActivity(), MakeTapActivity.class);
                startActivity(uploadinfo);
            }
        }
    };
    DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // All lookups go through m_rootView, so they depend on the super call above having built
        // the view.
        View floatbtn = m_rootView.findViewById(R.id.floatbtn);

        View rewardpanel = m_rootView.findViewById(R.id.rewardpanel);
        // The reward panel starts hidden, and nothing in this class makes it visible again.
        rewardpanel.setVisibility(View.INVISIBLE);
        rewardpanel.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);

        floatbtn.setVisibility(View.VISIBLE);
        floatbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                //申请SD卡权限
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }

                uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);
                uptipdialog.setContentView(R.layout.uploadtip);
                uptipdialog.show();
                uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadmusic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadtap).setOnClickListener(onclick);
                // The offsets are reset after show(), and onWindowAttributesChanged passes the
                // edited attributes to the dialog's window.
                WindowManager.LayoutParams lp = uptipdialog.getWindow().getAttributes();
                lp.x = 0; // 新位置X坐标
                lp.y = 0; // 新位置Y坐标
                uptipdialog.onWindowAttributesChanged(lp);
            }
        });

        instance = this;
        return view;
    }

    public static AnimIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        if (AppInfo.isForbIP()) {
            tabs.add(new TabInfo(1, "最新", "recent", AnimFragment.class));
            tabs.add(new TabInfo(2, "壁纸", "wallpaper", AnimFragment.class));
        } else {
            tabs.add(new TabInfo(0, "热门", "classic", AnimFragment.class));
            tabs.add(new TabInfo(1, "投稿", "tag_3", AnimTagFragment.class));
            tabs.add(new TabInfo(2, "壁纸", "wallpaper", AnimFragment.class));
            tabs.add(new TabInfo(3, "视频番", "classic", AnimListFragment.class));
            tabs.add(new TabInfo(4, "最新", "recent", AnimFragment.class));
        }

        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Saves mCurrentTab under the appconfig/pic_tab key after the parent has handled the
        // selection.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);

        // A page whose fragment has not been created yet is skipped. Otherwise the selected page
        // is asked to load its data.
        BaseFragment curfragment = (BaseFragment) mTabs.get(position).fragment;
        if (curfragment != null) {
            curfragment.loadData();
        }
    }
}
