/*
 * Adapts the apps list into rows with a name, text, icon and one button. For each row, getView
 * checks whether the app's package can be launched here. If it can, the button says "打开" and
 * starts the app. If not, it says "下载" and hands the APK URL to SysTaskUtils to download and
 * install.
 */
package com.zenbedor.ui.setting.app;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.R;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps tab's rows: an app installed here opens, any other is downloaded and installed.
 */
public class StaggeredAppAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private final ImageWorker imageWorker;

    public StaggeredAppAdapter(Activity activity) {
        this.activity = activity;
        imageWorker = new ImageWorker(activity, 100, 100);
        imageWorker.setLoadingImage(R.drawable.imageloading);
    }

    /**
     * New items go before the existing ones. Nothing is notified here, so they appear at the next
     * notifyDataSetChanged, such as resume().
     */
    public void addItemTop(List<AppItem> items) {
        apps.addAll(0, items);
    }

    /** Back on the tab: an app may have been installed meanwhile. */
    public void resume() {
        // The install state is checked again in getView, so a rebind is enough to turn "下载" into
        // "打开".
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Intent launchIntent(AppItem item) {
        // An empty package name can't be looked up, so the row counts as not installed.
        // getLaunchIntentForPackage also returns null when the package is missing or has no
        // launcher activity.
        return item.pkg.isEmpty() ? null : activity.getPackageManager().getLaunchIntentForPackage(item.pkg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field and the listener are set again for the item at this
        // position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.app_list_item, parent, false);
        final AppItem item = apps.get(position);
        ((TextView) view.findViewById(R.id.appname)).setText(item.name);
        ((TextView) view.findViewById(R.id.appdes)).setText(item.des);
        imageWorker.loadImage(item.icon, item.icon, (ImageView) view.findViewById(R.id.appicon));
        final Intent launch = launchIntent(item);
        TextView btn = (TextView) view.findViewById(R.id.appbtn);
        btn.setText(launch != null ? "打开" : "下载");
        // The click listener captures the launch intent computed at bind time. A row that is not
        // rebound after an install keeps its download action.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (launch != null) {
                    activity.startActivity(launch);
                } else if (item.url != null) {
                    SysTaskUtils.downloadAndInstallApk(activity, item.name, item.url, item.pkg.isEmpty() ? item.name : item.pkg,
                            item.size);
                    BaseToast.show("开始下载 " + item.name);
                }
            }
        });
        return view;
    }
}
