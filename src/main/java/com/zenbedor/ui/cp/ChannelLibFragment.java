/*
 * Channel picker page that builds its ChannelLibWaterfall from the inflated layout on the first
 * loadData call after the view exists. It hands the waterfall the search delegate and destroys the
 * waterfall with the fragment.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.search.SearchDelegate;
import com.zenbedor.ui.waterfall.ChannelLibWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * 选取频道
 *
 */
public class ChannelLibFragment extends BaseFragment {

    public static final String Tag="ChannelLibFragment";
    private ChannelLibWaterfall mWaterfall;
    View rootview;
    SearchDelegate delegate;
    boolean bload=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = (View) inflater.inflate(
                R.layout.channellib_fragment, container, false);
        loadData();
        return rootview;
    }

    @Override
    public void loadData(){
        // Runs at most once, and does nothing before onCreateView has inflated rootview.
        if(bload||rootview==null)return;
        bload=true;
        mWaterfall=new ChannelLibWaterfall();
        mWaterfall.createView(rootview);
        mWaterfall.setDelegate(delegate);
    }
    /**
     * The delegate reaches the waterfall only inside loadData, so it must be set before the first
     * load.
     */
    public void setDelegate(SearchDelegate dleagte){
        delegate=dleagte;
    }
    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the waterfall's resources and drops the reference.
        mWaterfall.destroy();
        mWaterfall=null;
    }
}
