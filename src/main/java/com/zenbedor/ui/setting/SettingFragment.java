/*
 * Shows the account area and settings tab: onCreateView wires every row's click to one shared
 * listener and binds the night-mode and Wi-Fi-only check boxes. showUser fills the name, login
 * button, avatar and phone-binding row from the user manager, and runs again on each Resume. The
 * listener either opens a page through FragmentControl, starts the login flow, or opens a dialog.
 * The downloads dialog leads into a second dialog of chapters. Opening the chapters dialog
 * registers its adapter for messages, and closing it unregisters the adapter.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.NetworkStateUtil;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.PhLoginActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.ui.comic.ComicIndicatorFragment;
import com.zenbedor.ui.comic.MyComicFragment;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.MyCommentFragment;
import com.zenbedor.ui.waterfall.ImageWorker;

/**
 * The fifth tab: the user's account and its phone binding, their lists (history, favourites,
 * downloads, messages, comments), VIP, the comic library, and the settings the app reads (night
 * mode, pictures over Wi-Fi only, clearing the cache, the music's sleep timer).
 */
public class SettingFragment extends BaseFragment {

    /**
     * Kept so that showUser, which Resume can call at any time, can find the views; it stays null
     * until onCreateView runs.
     */
    private View rootview;
    /**
     * Loads the avatar at 100x100 and shows the default face while the picture loads.
     */
    private ImageWorker imageWorker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.setting_fragment, container, false);
        imageWorker = new ImageWorker(getActivity(), 100, 100);
        imageWorker.setLoadingImage(R.drawable.userdefault);
        // All these rows share the one onclick listener, which tells them apart by view id. Each
        // id here needs a matching branch there, or its click does nothing.
        for (int id : new int[]{R.id.loginbtn, R.id.history, R.id.mycomic, R.id.download, R.id.message, R.id.vip,
                R.id.clearcache, R.id.bindphone, R.id.mycomment, R.id.comiclib, R.id.timestop}) {
            rootview.findViewById(id).setOnClickListener(onclick);
        }
        CheckBox night = (CheckBox) rootview.findViewById(R.id.nightmode);
        // The box starts from the app's current mode. Its listener only switches the theme and
        // does not save the choice here.
        night.setChecked(App.isNightMode);
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    MainActivity.getInstance().ChangeToNight();
                } else {
                    MainActivity.getInstance().ChangeToDay();
                }
            }
        });
        CheckBox wifi = (CheckBox) rootview.findViewById(R.id.onlywifi);
        // The box starts from the stored flag. Each toggle writes it straight into the app section
        // of ConfMgr under NetworkStateUtil's key, so the box and the stored value stay the same.
        wifi.setChecked(NetworkStateUtil.isOnlyWifiConnect());
        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ConfMgr.setBoolValue(ConfDef.SEC_APP, NetworkStateUtil.KEY_ONLY_WIFI, checked, false);
            }
        });
        showUser();
        return rootview;
    }

    @Override
    public void Resume() {
        // Resume is this tab's hook for being shown again. Refreshing the user here picks up a
        // login or logout made on another page.
        super.Resume();
        showUser();
    }

    private void showUser() {
        // Resume can come before onCreateView has built the view, so there is nothing to fill yet.
        if (rootview == null) {
            return;
        }
        IUserMgr user = ModMgr.getUserMgr();
        TextView name = (TextView) rootview.findViewById(R.id.username);
        TextView login = (TextView) rootview.findViewById(R.id.loginbtn);
        ImageView face = (ImageView) rootview.findViewById(R.id.userface);
        if (user.isLogin()) {
            name.setText(user.getUserName());
            login.setText("退出登录");
            // Binding a phone only makes sense for a logged-in account, so the row is shown only
            // then.
            rootview.findViewById(R.id.bindphone).setVisibility(View.VISIBLE);
            // The picture URL serves as both the cache key and the address.
            imageWorker.loadImage(user.getUserPicUrl(), user.getUserPicUrl(), face);
        } else {
            name.setText("未登录");
            login.setText("登录");
            rootview.findViewById(R.id.bindphone).setVisibility(View.GONE);
            // Resets the avatar so a logged-out page doesn't keep the last user's face.
            face.setImageResource(R.drawable.userdefault);
        }
    }

    private final View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.loginbtn) {
                if (ModMgr.getUserMgr().isLogin()) {
                    // Logging out happens in place, so the labels are refreshed at once. Logging
                    // in goes through another screen, and the next Resume refreshes the labels
                    // after that.
                    ModMgr.getUserMgr().logout();
                    showUser();
                } else {
                    ModMgr.getUserMgr().Login(getActivity());
                }
            } else if (id == R.id.history) {
                FragmentControl.getInstance().showMainFrag(new HistoryFragment(), HistoryFragment.Tag);
            } else if (id == R.id.mycomic) {
                FragmentControl.getInstance().showMainFrag(new MyComicFragment(), MyComicFragment.Tag);
            } else if (id == R.id.message) {
                // Messages and comments belong to an account, so without a login the click opens
                // the login flow instead of the page.
                if (ModMgr.getUserMgr().isLogin()) {
                    FragmentControl.getInstance().showMainFrag(new MessageFragment(), MessageFragment.Tag);
                } else {
                    ModMgr.getUserMgr().Login(getActivity());
                }
            } else if (id == R.id.bindphone) {
                // The "para" extra set to "bind" tells the phone-login screen to bind a number
                // rather than sign in.
                startActivity(new Intent(getActivity(), PhLoginActivity.class).putExtra("para", "bind"));
            } else if (id == R.id.mycomment) {
                if (ModMgr.getUserMgr().isLogin()) {
                    FragmentControl.getInstance().showMainFrag(new MyCommentFragment(), MyCommentFragment.Tag);
                } else {
                    ModMgr.getUserMgr().Login(getActivity());
                }
            } else if (id == R.id.vip) {
                FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), VipInfoFragment.Tag);
            } else if (id == R.id.comiclib) {
                FragmentControl.getInstance().showMainFrag(new ComicIndicatorFragment(), ComicIndicatorFragment.Tag);
            } else if (id == R.id.download) {
                showDownloads();
            } else if (id == R.id.timestop) {
                showTimeStop();
            } else if (id == R.id.clearcache) {
                // The toast shows right away, whether or not cleanCache has finished its work.
                RequestorFactory.cleanCache();
                BaseToast.show("缓存清除完成");
            }
        }
    };

    /** The music's sleep timer: a time to pause the music after, or none; the title says the minutes left. */
    private void showTimeStop() {
        // These entries line up by index with the first four dialog items. The fifth item, "不开启",
        // has index 4, which is past the end of this array.
        final int[] minutes = {15, 30, 60, 90};
        int left = MusicControl.getInstance().getStopTime();
        // The title shows the time left only while a timer runs, meaning getStopTime is above 0.
        new android.app.AlertDialog.Builder(getActivity()).setTitle(left > 0 ? "定时关闭（还剩" + left + "分钟）" : "定时关闭")
                .setItems(new String[]{"15分钟", "30分钟", "60分钟", "90分钟", "不开启"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any running timer is cancelled first, so a new pick replaces it and
                        // "不开启" simply cancels. For example, which=1 gives 30 minutes, so
                        // setTimeStop(1800) in seconds.
                        MusicControl.getInstance().closeTimeStop();
                        if (which < minutes.length) {
                            MusicControl.getInstance().setTimeStop(minutes[which] * 60);
                        }
                    }
                }).show();
    }

    /** The downloaded comics; picking one shows its chapters and their downloads. */
    private void showDownloads() {
        final ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
        // An empty list gets a toast instead of an empty dialog.
        if (list.size() == 0) {
            BaseToast.show("还没有下载的漫画");
            return;
        }
        // The names are laid out by the same index as the list, so the dialog's `which` maps
        // straight back to list.get(which).
        final String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        new android.app.AlertDialog.Builder(getActivity()).setTitle("下载")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showParts(list.get(which));
                    }
                }).show();
    }

    private void showParts(ComicInfoBase comic) {
        final DownPartListAdapter adapter = new DownPartListAdapter();
        adapter.setComicInfo(comic);
        ListView parts = new ListView(getActivity());
        parts.setAdapter(adapter);
        parts.setOnItemClickListener(adapter);
        // Registers the adapter for message updates while the dialog is up. The dismiss listener
        // below unregisters it, so every way of closing the dialog (OK, back or outside) keeps the
        // two calls paired.
        adapter.attachMsg();
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(comic.name).setView(parts)
                .setPositiveButton("确定", null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                adapter.detachMsg();
            }
        });
        dialog.show();
    }
}
