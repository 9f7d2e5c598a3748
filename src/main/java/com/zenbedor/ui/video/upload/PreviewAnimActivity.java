/*
 * Plays a local video as a full-width, looping preview, taking its path and thumbnail path from
 * the "url" and "thumb" extras. onCreate reads the extras and sets up a MediaPlayer on the path.
 * MyCallBack attaches the player to the SurfaceView once the surface exists. When playback is
 * prepared, the view's height is set to match the video's aspect ratio. Playback pauses and
 * resumes with the activity, and a tap on the root view closes it.
 */
package com.zenbedor.ui.video.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.folkking.R;

import java.io.IOException;

public class PreviewAnimActivity extends Activity {
	private SurfaceView surfaceView;
	private String url;
	private String thumb;
	private SurfaceHolder holder;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.previewanim_activity);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		url = "";
		Intent intent = getIntent();
		getIntentData(intent);

		int imageW = 0;
		int imageH = 0;
		// The thumbnail is read only for its size, which serves as a fallback aspect ratio when
		// the player reports no video width.
		Bitmap bm = ImageManager.getBitmap(thumb, false);
		if (bm != null) {
			imageW = bm.getWidth();
			imageH = bm.getHeight();
		}

		player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse(url));
			holder = surfaceView.getHolder();
			holder.addCallback(new MyCallBack());
			player.prepare(); // 缓冲

			final int fh = imageH;
			final int fw = imageW;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					int videoHeight = player.getVideoHeight();
					int videoWidth = player.getVideoWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					// A zero video width would divide by zero, so the thumbnail ratio is used
					// instead; with no thumbnail either, the layout keeps its own height.
					if (videoWidth == 0) {
						// 没获取到高度
						if (fw > 0)
							lp.height = DeviceInfo.WIDTH * fh / fw;
					} else {
						// Multiplying before dividing keeps integer division from truncating the
						// ratio. For example, with WIDTH 1080 and a 1280x720 video, 1080*720/1280
						// gives a height of 607.
						lp.height = DeviceInfo.WIDTH * videoHeight / videoWidth;
					}
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					surfaceView.setLayoutParams(lp);

					// 播放
					player.start();
					player.setLooping(true);// 循环播放
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			// The file can't be played, so the preview closes.
			finish();
		}

		findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Only the fields change here; the player keeps the data source set in onCreate.
		getIntentData(intent);
	}

	private void getIntentData(final Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("url");
			thumb = intent.getStringExtra("thumb");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		super.onDestroy();
	}

	private class MyCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The surface exists only after layout, so the display is attached here rather than in
			// onCreate.
			player.setDisplay(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}
}
