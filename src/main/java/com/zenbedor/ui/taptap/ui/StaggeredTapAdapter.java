/*
 * A two-column list adapter for posts that mixes two kinds of ad entry into the same list. Each
 * entry is a TaptapItem: a null feedad marks a post, and otherwise the ad's type picks one of two
 * ad renderers. getView sizes each image cell from the parent width and the item's thumbnail
 * dimensions. The delete control and the confirm dialog share the delTap field, so a delete always
 * acts on the post whose control was tapped last.
 */
package com.zenbedor.ui.taptap.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredTapAdapter extends BaseAdapter {
    static final double COMIC_WH_RADIO = 0.85; // 封面图宽高比
    static final int COMIC_INTER = 4; // 列间隔(dp)

    private static final int TYPE_DATA = 0;
    private static final int TYPE_AD_GDT = 1;    // gdt广告
    private static final int TYPE_AD_JH = 2; // 聚合广告

    /**
     * When true, taps on a poster's avatar are ignored.
     */
    boolean bzone;
    Activity mActivity;
    // 直接存TaptapItem进这个列表，广告项的TaptapItem.feedad中有数据
    private LinkedList<TaptapItem> m_listInfo;
    private int NumInRow = 2; //每行显示的个数
    public int pwidth = DeviceInfo.WIDTH;
    ImageWorker m_imgWorker;

    public StaggeredTapAdapter(Activity ctx) {
        mActivity = ctx;
        m_listInfo = new LinkedList<TaptapItem>();
        m_imgWorker = new ImageWorker(ctx, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    /**
     * A width of zero or less is ignored, and the width from DeviceInfo is kept.
     */
    public void setParentWidth(int width) {
        if (width > 0) {
            pwidth = width;
        }
    }

    /**
     * Returns 0 for posts, 1 for ads whose getADType() is 1, and 2 for any other ad; the values
     * must stay below getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        TaptapItem taptapItem = m_listInfo.get(position);
        if (taptapItem.feedad == null) {
            return TYPE_DATA;
        }

        FeedAD ad = (FeedAD) taptapItem.feedad;
        if (ad.getADType() == 1) {
            return TYPE_AD_GDT;
        }
        return TYPE_AD_JH;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        TaptapItem data = m_listInfo.get(position);

        // A view whose tag is null is inflated afresh. Posts and type-2 ads share tap_list_item
        // and a filled holder; type-1 ads get userpic_ad and an empty holder that is only a
        // non-null tag.
        if (convertView == null || null == convertView.getTag()) {
            if (type == TYPE_DATA || type == TYPE_AD_JH) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.tap_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.picview);
                holder.userImage = (ImageView) convertView.findViewById(R.id.userface);
                holder.userName = ((TextView) convertView.findViewById(R.id.username));
                holder.userContent = ((TextView) convertView.findViewById(R.id.contentview));
                holder.uploadTime = ((TextView) convertView.findViewById(R.id.uploadtime));
                holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
                holder.commentView = (TextView) convertView.findViewById(R.id.commentview);
                holder.delView = (TextView) convertView.findViewById(R.id.deleteview);
                // One listener serves both the delete control and the avatar and tells them apart
                // by view id.
                holder.delView.setOnClickListener(clickListener);
                holder.userImage.setOnClickListener(clickListener);
                holder.adview = convertView.findViewById(R.id.ad_indicator);
                holder.recentpart = (TextView) convertView.findViewById(R.id.recentpart);
                holder.hottip=convertView.findViewById(R.id.hottip);
                convertView.setTag(holder);
            } else {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.userpic_ad, null);
                convertView.setTag(holder);
            }
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (type == TYPE_AD_GDT) {
            renderAd((FeedAD) data.feedad, (ViewGroup) convertView);
            return convertView;
        }

        if (type == TYPE_AD_JH) {
            FeedAD ad = (FeedAD) data.feedad;
            ViewGroup rootpanel = (ViewGroup) convertView.findViewById(R.id.rootpanel);
            // The returned view comes from the ad's bindview and may differ from convertView, so
            // it is returned instead.
            View v = renderJuheAd(ad, (ViewGroup) convertView, rootpanel, vh);
            return v;
        }

        ViewGroup rootpanel = (ViewGroup) convertView.findViewById(R.id.rootpanel);
        rootpanel.setVisibility(View.VISIBLE);

        vh.userName.setText(data.uname);
        // An admin type of 2 prefixes the name with the post id.
        if (ModMgr.getUserMgr().getAdminType() == 2) {//管理员
            vh.userName.setText(data.id + "_" + data.uname);
        }

        // Only strings longer than 17 characters are used; characters 5 to 15 are shown, eleven in
        // all.
        if (data.pubtime.length() > 17) {
            String dateString = data.pubtime.substring(5, 16);
            vh.uploadTime.setVisibility(View.VISIBLE);
            vh.uploadTime.setText(dateString);
        }
        // The delete control shows for admins and for the post's own author; its tag then carries
        // the post for the click handler.
        if (ModMgr.getUserMgr().getAdminType() != 2 && ModMgr.getUserMgr().getUserID() != data.uid) {
            vh.delView.setVisibility(View.INVISIBLE);
        } else {
            vh.delView.setVisibility(View.VISIBLE);
            vh.delView.setTag(data);
        }

        if (TextUtils.isEmpty(data.des)) {
            vh.userContent.setVisibility(View.GONE);
        } else {
            vh.userContent.setText(data.des);
            // A non-empty tag is shown in brackets before the description.
            if (!TextUtils.isEmpty(data.tag)) {
                String tag = data.tag;
                String des = data.des;
                vh.userContent.setText("[" + tag + "]" + des);
            }
            vh.userContent.setVisibility(View.VISIBLE);
        }

        m_imgWorker.loadImage("", data.thumb, vh.imageView);
        vh.imageView.setTag(data.thumb);
        m_imgWorker.loadImage("", data.upic, vh.userImage);
        vh.userImage.setTag(data);
        vh.userImage.setClickable(true);
        vh.likeView.setText(" " + data.prefer);

        // Cell width is the parent width minus three 4dp gaps (two for the sides and one in the
        // middle), split over two columns. If pwidth is 1080 and dip2px(4) is 12, that gives (1080
        // − 36) / 2 = 522.
        int itemWidth = (pwidth - ScreenUtility.dip2px(COMIC_INTER) * (NumInRow + 1)) / NumInRow;

        // This sets a height on the item itself when it has none, so the fallback below is reached
        // only when tw is 0.
        if (data.th == 0) {
            data.th = pwidth / 2;
        }
        View bottomview = convertView.findViewById(R.id.bottomview);
        View sep = convertView.findViewById(R.id.sep);
        sep.setVisibility(View.INVISIBLE);
        bottomview.setVisibility(View.GONE);
        vh.commentView.setVisibility(View.INVISIBLE);
        if (data.partnum > 0) {
            vh.recentpart.setText("第" + data.partnum + "话");
            vh.recentpart.setVisibility(View.VISIBLE);
        } else {
            vh.recentpart.setVisibility(View.GONE);
        }
        int height;
        // The height keeps the thumbnail's aspect but is capped at 1.5× the width. With a width of
        // 522: tw 400 and th 300 give 391; tw 400 and th 1000 would give 1305, which is capped to
        // 783. Without both dimensions, the height is 1.3× the width (678).
        if (data.tw != 0 && data.th != 0) {
            height = Math.min((int) (itemWidth * 1.5), (data.th * itemWidth) / data.tw);
        } else {
            height = (int) (itemWidth * 1.3);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, height);
        vh.imageView.setLayoutParams(lp);
        if(data.hot){
            vh.hottip.setVisibility(View.VISIBLE);
        }else{
            vh.hottip.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Fills the shared post layout with the ad's title, description, image and icon, and marks it
     * with an ad label. The ad's bindview returns the view, and the holder is set as its tag so
     * the view can be recycled.
     */
    View renderJuheAd(FeedAD contentAD, ViewGroup parentView, ViewGroup rootpanel, ViewHolder vh) {
        vh.recentpart.setVisibility(View.VISIBLE);
        vh.recentpart.setText("# 广告");
        View bottomview = parentView.findViewById(R.id.bottomview);
        bottomview.setVisibility(View.GONE);

        vh.userName.setText(contentAD.getTitle());
        vh.userContent.setText(contentAD.getDesc());
        vh.userContent.setVisibility(View.VISIBLE);
        // The avatar is not clickable, so the listener never receives an ad in place of a
        // TaptapItem.
        vh.userImage.setClickable(false);

        // This uses DeviceInfo.WIDTH instead of pwidth. Since 100/128 is below 2, the height is
        // always width × 100 / 128; for example, 522 gives 407.
        int itemWidth = (DeviceInfo.WIDTH - ScreenUtility.dip2px(COMIC_INTER) * (NumInRow + 1)) / NumInRow;
        int height = Math.min(itemWidth * 2, (100 * itemWidth) / 128);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, height);
        vh.imageView.setLayoutParams(lp);

        m_imgWorker.loadImage("", contentAD.getImgUrl(), vh.imageView);
        vh.imageView.setTag(contentAD.getImgUrl());
        m_imgWorker.loadImage("", contentAD.getIconUrl(), vh.userImage);
        View convertView = ((JuHeFeedAD) contentAD).bindview(parentView, vh.imageView, mActivity);
        convertView.setTag(vh);

        return convertView;
    }

    // 广告的布局，跟其他资源的布局不一样。
    void renderAd(FeedAD contentAD, ViewGroup parentView) {
        View v = parentView.findViewById(R.id.clickview);

        contentAD.source = UmengEventTracker.USERPIC;
        contentAD.onShow(parentView, v);

        TextView cont = (TextView) parentView.findViewById(R.id.adcontentview);
        cont.setText(contentAD.getDesc());
        TextView un = (TextView) parentView.findViewById(R.id.adusername);
        un.setText(contentAD.getTitle());
        ImageView imgView = (ImageView) parentView.findViewById(R.id.adpicview);
        int width = LocalADMgr.getInstance().listadimgx;
        int height = LocalADMgr.getInstance().listadimgy;

        int itemWidth = (DeviceInfo.WIDTH - ScreenUtility.dip2px(COMIC_INTER) * (NumInRow + 1)) / NumInRow;
        // The image keeps the ratio from LocalADMgr's listadimgx and listadimgy, capped at twice
        // the cell width.
        height = Math.min(itemWidth * 2, (height * itemWidth) / width);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, height);
        imgView.setLayoutParams(lp);

        ImageView userimageview = (ImageView) parentView.findViewById(R.id.aduserface);
        String imgurl = contentAD.getImgUrl();
        // When the ad has no main image, its icon is shown in the large image slot as well.
        if (TextUtils.isEmpty(imgurl)) {
            imgurl = contentAD.getIconUrl();
        }

        m_imgWorker.loadImage("", imgurl, imgView);
        imgView.setTag(imgurl);
        m_imgWorker.loadImage("", contentAD.getIconUrl(), userimageview);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An avatar tap builds a UserItem from the post's uid, picture and name and opens that
            // user's page with mode 3.
            if (v.getId() == R.id.userface) {
                if (bzone) {
                    return;
                }
                TaptapItem data = (TaptapItem) v.getTag();
                UserItem item = new UserItem();
                item.id = data.uid;
                item.upic = data.upic;
                item.name = data.uname;
                SocialMgr.getInstance().showUserActivity(item, 3);
            } else if (v.getId() == R.id.deleteview) {
                // The tag is the story set in getView when the delete control is shown.
                delTap = (TaptapItem) v.getTag();
                new AlertDialog.Builder(v.getContext()).setTitle("删除产粮").setMessage("您确定要删除该产粮？")
                        .setPositiveButton("删除", mLsn4).setNegativeButton("算了", null).show();
            }
        }

    };
    /**
     * The post picked for deletion, kept between the delete tap and the dialog's confirm button.
     */
    TaptapItem delTap;

    @Override
    public long getItemId(int arg0) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types (0 to 2), so ListView recycles views only within a type.
        return TYPE_AD_JH + 1;
    }

    class ViewHolder {
        View adIndicator;
        ImageView imageView;
        ImageView userImage;
        TextView userName;
        TextView uploadTime;
        TextView userContent;
        TextView likeView;
        TextView commentView;
        TextView delView;
        View adview;
        TextView recentpart;
        View hottip;
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int arg) {
        return m_listInfo.get(arg);
    }

    /**
     * New items are appended, and then, if LocalADMgr allows feed ads, ad items are inserted into
     * the whole list at the interval it provides.
     */
    public void addItemLast(List<TaptapItem> datas) {
        m_listInfo.addAll(datas);
        if (LocalADMgr.getInstance().showFutuFeedAd()) {
            LocalADMgr.getInstance().addFeedToListV(m_listInfo, TaptapItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
        }
    }

    /**
     * Returns a copy of the list, with any inserted ad items included.
     */
    public ArrayList<TaptapItem> getMusicArr() {
        ArrayList<TaptapItem> mv_musics = new ArrayList<TaptapItem>();
        mv_musics.addAll(m_listInfo);
        return mv_musics;
    }

    /**
     * LocalADMgr converts a list position that counts ads into a position among the posts.
     */
    public int getRealPos(int pos) {
        return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
    }

    /**
     * The whole list is replaced, not prepended to; ads are then inserted again over the new data.
     */
    public void addItemTop(List<TaptapItem> datas) {
        clearAll();
        addItemLast(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    /**
     * The dialog's confirm button deletes the post stored in delTap when the dialog was opened.
     */
    DialogInterface.OnClickListener mLsn4=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			TapLikeMgr.getInst().deleteTap(delTap);
		}
	};

}
