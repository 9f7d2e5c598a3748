package com.zenbedor.folkking;

import android.os.Bundle;

import com.zenbedor.ui.weixin.WebItem;
import com.zenbedor.ui.weixin.WeiXinWebFragment;

/**
 * The page a tapped local splash ad opens: its address ("url") and title ("t") in a web page.
 */
public class LocalSplashActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picpreview_activity);
        WebItem item = new WebItem();
        item.url = getIntent().getStringExtra("url");
        item.title = getIntent().getStringExtra("t");
        // Only on first creation; after a re-creation the fragment manager restores the page, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, WeiXinWebFragment.newInstance(item)).commit();
        }
    }
}
