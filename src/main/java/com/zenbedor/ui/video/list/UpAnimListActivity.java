/*
 * Loads every page of the signed-in user's videos into a multiple-choice list, then posts a titled
 * series built from the ticked rows. onCreate asks the dispatcher for the first page. Each answer
 * in onGaoNetResponseComplete adds its videos to videos and a label to the adapter in the same
 * order, then asks for the next page, so list position i names videos.get(i). The publish button
 * turns the ticked positions into comma-joined ids, and post sends them on a pool thread, with
 * bposting holding back a second post until the answer is handled.
 */
package com.zenbedor.ui.video.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a new video series of the user's own videos: a title and the videos ticked in the list,
 * in list order, sent to the upload server to be reviewed.
 */
public class UpAnimListActivity extends Activity implements GaoINet.Delegate {

    ListView listview;
    ArrayAdapter<String> adapter;
    final ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    RequestDispatcher m_dispatcher;
    /**
     * True from the start of post until its answer is handled; while true, a tap on publish does
     * nothing.
     */
    boolean bposting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upanimlist_activity);
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        findViewById(R.id.tv_Right).setOnClickListener(onclick);
        listview = (ListView) findViewById(R.id.result_list);
        // Multiple choice keeps a checked flag per position, which publishing reads back through
        // getCheckedItemPositions.
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listview.setAdapter(adapter);
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,
                "" + ModMgr.getUserMgr().getUserID(), this);
        m_dispatcher.refresh(false);
    }

    @Override
    protected void onDestroy() {
        // Clearing the delegate keeps a page that arrives after the activity is gone from reaching
        // its list.
        m_dispatcher.setDelegate(null);
        super.onDestroy();
    }

    /** A page of the user's videos; the next page is asked for till all are listed. */
    @Override
    public void onGaoNetResponseComplete(String str) {
        // An empty answer ends the paging here, without asking for the next page.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        VideoResponse response = RequestUtils.parseAnimJson(str);
        m_dispatcher.setTotalPage(response.iTotalPage);
        for (VideoItem video : response.videoList) {
            videos.add(video);
            // A video without a description is listed as 视频 followed by its id, e.g. 视频42.
            adapter.add(TextUtils.isEmpty(video.description) ? "视频" + video.id : video.description);
        }
        if (m_dispatcher.hasMorePage()) {
            m_dispatcher.requestNextPage();
        }
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
                return;
            }
            String title = ((EditText) findViewById(R.id.contentedit)).getText().toString().trim();
            StringBuilder ids = new StringBuilder();
            SparseBooleanArray checked = listview.getCheckedItemPositions();
            for (int i = 0; i < videos.size(); i++) {
                if (checked.get(i)) {
                    // Ids join in list order with commas between, e.g. ticked rows 0 and 2 with
                    // ids 7 and 9 give 7,9.
                    ids.append(ids.length() > 0 ? "," : "").append(videos.get(i).id);
                }
            }
            if (TextUtils.isEmpty(title)) {
                BaseToast.show("请输入视频番的名字");
            } else if (ids.indexOf(",") < 0) {
                BaseToast.show("请至少选择两个视频");
            } else if (!bposting) {
                post(title, ids.toString());
            }
        }
    };

    /**
     * The three fields travel as one JSON object, encrypted with EasyAES and sent as the form's
     * data field; the request runs on a NET pool thread and its answer is handled through
     * MessageManager.syncRun.
     */
    void post(String title, String ids) {
        bposting = true;
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("uid", "" + ModMgr.getUserMgr().getUserID());
        data.put("title", title);
        data.put("ids", ids);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
            @Override
            public void call() {
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("data", EasyAES.encryptString(JsonUtils.mapToJson(data)));
                final String ret = HttpSession.getStringByPost("http://upload.example/uploaddata.php?act=uploadanimarr&"
                        + UrlManagerUtils.getUrlSuffix(), form, false);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Cleared first, so both success and failure let the user post again.
                        bposting = false;
                        Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
                        // Success needs an answer whose success field is exactly ok; an empty
                        // answer or any other value shows the failure toast and keeps the screen
                        // open.
                        if (map != null && "ok".equals(map.get("success"))) {
                            BaseToast.show("发布成功,审核通过之后将会展示给大家");
                            finish();
                        } else {
                            BaseToast.show("发布失败,请稍后重试");
                        }
                    }
                });
            }
        });
    }
}
