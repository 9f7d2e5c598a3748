/*
 * Shows a user's profile: a header with id, name, avatar, badges, fan, follow and age values,
 * follow buttons, and four fragment tabs keyed by the user's id. The user comes from a nested
 * Bundle stored in the intent under "user". refresh draws the header from local data, asks
 * SocialMgr for full info and redraws when that succeeds, then checks follow status on a pool
 * thread and hands the reply to MessageManager.syncRun. Follow taps disable both follow buttons
 * until SocialMgr reports back or the unfollow dialog is dismissed. On one's own profile the
 * follow buttons are hidden, the name and picture come from the user module, and the fan count is
 * compared with a stored value to show new fans.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.UserMoreDialog;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息页
 */
public class UserInfoActivity extends AppCompatActivity {
    /**
     * Placeholder until onCreate replaces it with the user from the intent.
     */
    UserItem useritem = new UserItem();
    View m_rootView;
    ImageWorker imageWorker;
    ImageView followbtn;
    TextView followbtn1;
    /**
     * Index of the tab selected at start; 0 unless the extras carry "tab".
     */
    int defaluttab = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to App so it can track this activity.
        App.getInstance().activityOnResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().activityOnPause(this);
    }
    /**
     * Same extraction as onCreate, but the current user is kept when "user" is absent; fields
     * change without any redraw.
     */
    public void setIntent(Bundle extras) {
        Serializable userserial = extras.getSerializable("user");
        if (userserial != null) {
            useritem = (UserItem) userserial;
        }
        Serializable tab = extras.getSerializable("tab");
        if(tab!=null){
            // The stored value must be an Integer, otherwise this cast throws.
            defaluttab=(Integer)tab;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra "user" is itself a Bundle holding "user" and an optional "tab", the
        // same layout used below to start FansActivity.
        Bundle extras = getIntent().getBundleExtra("user");
        Serializable userserial = extras.getSerializable("user");
        useritem = (UserItem) userserial;
        Serializable tab = extras.getSerializable("tab");
        if(tab!=null){
            defaluttab=(Integer)tab;
        }
        setContentView(R.layout.userinfotest);
        m_rootView = findViewById(R.id.rootview);
        // initcontrol ends in refresh, so the requests start before the tabs are built.
        initcontrol();
        tabLayout = (TabLayout) findViewById(R.id.community_container_tab_layout);
        viewPager = (ViewPagerCompat) findViewById(R.id.viewPager);
        bodyFragments = new ArrayList<MyFragment>();
        MyFragment f1 = new UserPicFragment();
        // Each fragment gets the id as a string, e.g. id 42 becomes "42".
        f1.setKey("" + useritem.id);
        MyFragment f2 = new UserVideoFragment();
        f2.setKey("" + useritem.id);
        MyFragment f3 = new UserMusicFragment();
        f3.setKey("" + useritem.id);
        MyFragment f4 = new UserTapFragment();
        f4.setKey("" + useritem.id);
        bodyFragments.add(f1);
        bodyFragments.add(f2);
        bodyFragments.add(f3);
        bodyFragments.add(f4);

        // Serves the fixed list of four fragments, with tab titles taken from each fragment's
        // getmTitle.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return bodyFragments.get(position);
            }

            @Override
            public int getCount() {
                return bodyFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return bodyFragments.get(position).getmTitle();
            }
        };
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 3, every other page stays within range of the current
        // one, so no page is torn down when swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Set after setupWithViewPager so the tab strip follows; defaluttab must be 0 to 3.
        viewPager.setCurrentItem(defaluttab);
    }

    private List<MyFragment> bodyFragments;

    private ViewPagerCompat viewPager;
    private TabLayout tabLayout;

    void initcontrol() {
        followbtn = (ImageView)m_rootView.findViewById(R.id.followbtn);
        followbtn1 = (TextView)m_rootView.findViewById(R.id.followbtn1);
        // INVISIBLE rather than GONE keeps the header layout unchanged on one's own profile.
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            followbtn.setVisibility(View.INVISIBLE);
            followbtn1.setVisibility(View.INVISIBLE);
        }
        followbtn.setOnClickListener(onclick);

        followbtn1.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.agepanel).setOnClickListener(onclick);

        m_rootView.findViewById(R.id.fanspanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.concernpanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_back_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_more_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_back_btn1).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.portrait_layout).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.user_header).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.user_header1).setOnClickListener(onclick);
        imageWorker = new ImageWorker(this, 200, 200);
        refresh();
    }

    /**
     * Local data is drawn first, then refreshed by the fetch; for one's own profile the counts are
     * drawn now and again after the fetch.
     */
    public void refresh() {
        inituserstatus();
        requestUserInfo();
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            setusersocial();
        }
        requestFollowStatus();
    }


    void requestFollowStatus() {
        // No status request when logged out or when viewing oneself.
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        final int uid = ModMgr.getUserMgr().getUserID();
        if (uid == useritem.id) {
            return;
        }
        MessageManager.Runner runner = new MessageManager.Runner() {
            public void call() {
                // Runs on a KwThreadPool thread; the reply is a plain string.
                final String ret = HttpSession.getString("http://social.example/php/community/social.php?act=getfowllowstatus&from="
                        + uid + "&to=" + useritem.id + "&" + UrlManagerUtils.getUrlSuffix());
                // useritem and the buttons are changed inside this runner rather than directly on
                // the pool thread.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty reply leaves the current follow state untouched.
                        if (TextUtils.isEmpty(ret)) {
                            return;
                        }
                        // Only "1" redraws the buttons; any other non-empty reply sets 0 without
                        // touching them.
                        if ("1".equals(ret)) {
                            useritem.followstauts = 1;
                            setfollowstatus();
                        } else {
                            useritem.followstauts = 0;
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    void requestUserInfo() {
        // On success both the header and the social counts are redrawn from useritem.
        SocialMgr.getInstance().fetchUserInfo(useritem, new ResultDelegate() {
            @Override
            public void onResult(boolean bsuccess) {
                if (bsuccess) {
                    inituserstatus();
                    setusersocial();
                } else {
                    BaseToast.show("获取用户信息失败");
                }
            }
        });
    }

    void setusersocial() {
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            //与上次记录的粉丝数比较,显示新增粉丝数
           int lastfansnum= ConfMgr.getIntValue("appconfig", "fans_num", -1);
            if(useritem.fannum>lastfansnum){
               TextView newfans= (TextView)m_rootView.findViewById(R.id.newfans);
               newfans.setText("+"+(useritem.fannum-lastfansnum));
               newfans.setVisibility(View.VISIBLE);
           }
        }
        ((TextView) m_rootView.findViewById(R.id.fannum)).setText("" + useritem.fannum);
        ((TextView) m_rootView.findViewById(R.id.follownum)).setText("" + useritem.follownum);
        ((TextView) m_rootView.findViewById(R.id.agenum)).setText(useritem.getFuTime());
    }

    void inituserstatus() {
        ImageView forbidbtn = (ImageView) m_rootView.findViewById(R.id.title_more_btn);
        // On one's own profile the more button shows the settings icon, and name and picture come
        // from the user module, not the passed item.
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            forbidbtn.setImageResource(R.drawable.userset);
            useritem.name=ModMgr.getUserMgr().getUserName();
            useritem.upic=ModMgr.getUserMgr().getUserPicUrl();
        }
        ((TextView) m_rootView.findViewById(R.id.title_text)).setText("次元号:" + useritem.id);
        if (!TextUtils.isEmpty(useritem.name)) {
            ((TextView) m_rootView.findViewById(R.id.user_name_tv)).setText(useritem.name);
        }
        // The same URL fills the background and both header views, each tagged with it.
        if (!TextUtils.isEmpty(useritem.upic)) {
            ImageView userbk = (ImageView) m_rootView.findViewById(R.id.userpanelbk);
            userbk.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userbk);
            ImageView userimg = (ImageView) m_rootView.findViewById(R.id.user_header);
            userimg.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userimg);
            ImageView userimg1 = (ImageView) m_rootView.findViewById(R.id.user_header1);
            userimg1.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userimg1);
        }
        if (useritem.stat == 1) {

            m_rootView.findViewById(R.id.user_forbid).setVisibility(View.VISIBLE);
        }
        // admintype 1 to 3 pick a label; any other positive value shows the view with its layout
        // text.
        if (useritem.admintype > 0) {
            TextView v = (TextView) m_rootView.findViewById(R.id.user_admin);
            v.setVisibility(View.VISIBLE);
            if (useritem.admintype == 1) {
                v.setText("腐图管理员");
            } else if (useritem.admintype == 2) {
                v.setText("腐次元官方账号");
            } else if (useritem.admintype == 3) {
                v.setText("日常管理员");
            }
        }
        View vip = m_rootView.findViewById(R.id.vip);
        // Set both ways, so a refresh after the fetch hides the badge again when bvip is false.
        if (useritem.bvip) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.followbtn||v.getId() == R.id.followbtn1) {
                if (!ModMgr.getUserMgr().isLogin()) {
                    BaseToast.show("请先登录哦");
                    return;
                }
                // Both buttons are disabled to stop repeat requests; they come back on in
                // followuser's callback or when the dialog is dismissed.
                followbtn.setClickable(false);
                followbtn1.setClickable(false);
                if (useritem.followstauts == 0) {
                    //未关注
                    followuser(true);
                } else {
                    // Unfollowing needs confirmation through mLsn. Cancel, back or a tap
                    // outside turns the buttons back on.
                    new AlertDialog.Builder(UserInfoActivity.this).setMessage("你不再关注 " + useritem.name + "了吗?")
                            .setPositiveButton("不关注了", mLsn).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    followbtn.setClickable(true);
                                    followbtn1.setClickable(true);
                                }
                            }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    followbtn.setClickable(true);
                                    followbtn1.setClickable(true);
                                }
                            });
                }
            } else if (v.getId() == R.id.user_header||v.getId() == R.id.user_header1) {
                // On someone else's header only admins (type above 0) get the forbid action;
                // others get nothing. On one's own header the more dialog opens.
                if (ModMgr.getUserMgr().getUserID() != useritem.id) {
                    if (ModMgr.getUserMgr().getAdminType() > 0) {
                        AdminMgr.getInstance().forbiduser(useritem, v.getContext());
                    }
                } else {
                    UserMoreDialog dlg = new UserMoreDialog(UserInfoActivity.this);
                    dlg.setUser(useritem);
                    dlg.show();
                }
            } else if (v.getId() == R.id.agepanel) {
                BaseToast.show("从注册腐次元账号这天开始");
            } else if (v.getId() == R.id.fanspanel) {
                // Opening one's own fans list hides the badge and stores the current count as the
                // new baseline, so only later growth shows as new.
                if(ModMgr.getUserMgr().getUserID()==useritem.id){
                    ((TextView)m_rootView.findViewById(R.id.newfans)).setVisibility(View.GONE);
                    ConfMgr.setIntValue("appconfig", "fans_num", useritem.fannum,false);
                }
                Intent Fansintent = new Intent(UserInfoActivity.this, FansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", useritem);
                // type is 0 for the fans panel and 1 for the concern panel.
                bundle.putSerializable("type", 0);
                Fansintent.putExtra("user", bundle);
                startActivity(Fansintent);

            } else if (v.getId() == R.id.concernpanel) {
                Intent fansintent = new Intent(UserInfoActivity.this, FansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", useritem);
                bundle.putSerializable("type", 1);
                fansintent.putExtra("user", bundle);
                startActivity(fansintent);

            } else if (v.getId() == R.id.title_back_btn||v.getId() == R.id.title_back_btn1) {
                UserInfoActivity.this.finish();
            } else if (v.getId() == R.id.title_more_btn) {
                UserMoreDialog dlg = new UserMoreDialog(UserInfoActivity.this);
                dlg.setUser(useritem);
                dlg.show();
            }
        }
    };

    /**
     * Positive button of the unfollow dialog; the buttons are re-enabled when followuser's
     * callback runs.
     */
    DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            followuser(false);
        }
    };

    /**
     * Buttons are re-enabled whatever the outcome; followstauts and the buttons change only on
     * success.
     */
    void followuser(final boolean bfollow) {
        SocialMgr.getInstance().followuser(bfollow, useritem, new ResultDelegate() {
            @Override
            public void onResult(boolean bsuccess) {
                followbtn.setClickable(true);
                followbtn1.setClickable(true);
                if (bsuccess) {
                    if (bfollow) {
                        useritem.followstauts = 1;
                        BaseToast.show("关注成功");
                    } else {
                        useritem.followstauts = 0;
                        BaseToast.show("取消关注成功");
                    }
                    setfollowstatus();
                }
            }
        });

    }

    void setfollowstatus() {
        // Following selects the image button and hides the text button; not following shows it
        // again.
        if (useritem.followstauts == 1) {
            followbtn.setSelected(true);
            followbtn1.setVisibility(View.INVISIBLE);
        } else {
            //未关注
            followbtn.setSelected(false);
            followbtn1.setVisibility(View.VISIBLE);
        }
    }
}
