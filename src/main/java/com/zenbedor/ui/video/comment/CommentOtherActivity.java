/*
 * Lists the user's liked videos from the list module, each row showing a cover loaded through
 * ImageWorker and the video's text. Tapping a row puts that video into a "para" bundle on the
 * result intent with RESULT_OK, then closes the screen. The back button closes without calling
 * setResult, so the caller gets the activity's default canceled result.
 */
package com.zenbedor.ui.video.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.waterfall.ImageWorker;

/**
 * Picks one of the user's liked videos to go with a video comment; the pick is returned as the
 * "video" of the result's "para" bundle.
 */
public class CommentOtherActivity extends Activity {

    AnimList liked;
    ImageWorker m_imgWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentother_activity);
        // The liked list is fetched once and read by position in both the adapter and the click
        // handler, so each row's position must match the video it shows.
        liked = ModMgr.getListMgr().getAnimList();
        m_imgWorker = new ImageWorker(this, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty tip is shown only when no video has been liked, and this is checked once, at
        // creation.
        findViewById(R.id.emptytip).setVisibility(liked.size() == 0 ? View.VISIBLE : View.GONE);
        ListView list = (ListView) findViewById(R.id.result_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle para = new Bundle();
                // The list has no header rows, so the tapped position indexes liked directly.
                para.putSerializable("video", liked.get(position));
                Intent data = new Intent();
                data.putExtra("para", para);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** A row a liked video: its cover and its text. */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return liked.size();
        }

        @Override
        public Object getItem(int position) {
            return liked.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new one is inflated only when none is handed in, and every
            // field is set again on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.animhotcomment_item, parent, false);
            }
            VideoItem video = liked.get(position);
            m_imgWorker.loadImage("", video.thumb, (ImageView) convertView.findViewById(R.id.userpic));
            ((TextView) convertView.findViewById(R.id.contentview))
                    .setText(video.description != null ? video.description : "视频" + video.id);
            return convertView;
        }
    };
}
