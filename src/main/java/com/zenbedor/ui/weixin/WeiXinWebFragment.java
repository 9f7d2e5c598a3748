/*
 * Shows a web page in a swipe-closable fragment. newInstance stores the item in a field;
 * onCreateView sets the title from it, wires the back button to close, and loads the item's URL
 * into a WebView with JavaScript on. A null item gives an empty title and a blank page.
 */
package com.zenbedor.ui.weixin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

/**
 * A page showing a web article, such as one pushed to the app, with its title and a back button.
 */
public class WeiXinWebFragment extends BaseSwipeFragment {

    private WebItem item;

    public static WeiXinWebFragment newInstance(WebItem item) {
        WeiXinWebFragment f = new WeiXinWebFragment();
        f.item = item;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web_fragment, container, false);
        ((TextView) root.findViewById(R.id.tv_Title)).setText(item == null ? "" : item.title);
        root.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        WebView web = (WebView) root.findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        // The URL is loaded only when both the item and its URL are present.
        if (item != null && item.url != null) {
            web.loadUrl(item.url);
        }
        return root;
    }
}
