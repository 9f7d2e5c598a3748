/*
 * Shows an ad page before the comic reader, then replaces itself with ReadComicFragment for the
 * same comic and part. A feed ad appears only when LocalADMgr allows it and the comic is of the
 * DANMEI type. A one-second KwTimer counts down the label and leaves when it runs out, or after
 * one tick when there is no ad. Tapping the ad sets m_bADClicked: for download ads the countdown
 * still closes the page, while for other ads the page closes when Resume runs after the user
 * returns. Pause stops the timer and Resume restarts it.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenbedor.base.bean.ComicDef;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;

//------------------------------------------------------------------------------
// 漫画阅读前的广告页
public class ADPreReadComicFragment extends BaseSwipeFragment {

	public static final String Tag = "ADPreReadComicFragment";

	// 漫画阅读页面显示在顶层了，ad取消了
	@Override
	public void Resume() {
		super.Resume();
		// Because m_iRemainderSeconds is not reset, a restarted countdown goes on from where Pause
		// stopped it.
		if(m_bADClicked && !m_bIsDownload)
		{
			SkipBtnClicked();
		}
		else if (m_bTimerPaused && m_timerCloseAD != null) {
			m_bTimerPaused = false;
			m_timerCloseAD.start(1000);
		}
	}

	// 最小化漫画阅读，暂停计时
	@Override
	public void Pause() {
		super.Pause();
		// Stopping halts the countdown; Resume() restarts it when the fragment returns.
		if (m_timerCloseAD != null && m_timerCloseAD.isRunnig()) {
			m_timerCloseAD.stop();
			// Only a running timer is flagged, so a countdown that already reached zero is not
			// restarted.
			m_bTimerPaused = true;
		}
	}

	private boolean m_bADClicked = false;
	private boolean m_bIsDownload = false;
	private boolean m_bTimerPaused = false;
	
	private ComicInfoBase m_comic;
	private ComicPart m_part;

	/**
	 * With null info no arguments are set, so m_comic and m_part stay null when the reader is
	 * opened.
	 */
	public static final ADPreReadComicFragment newInstance(
			ComicInfoBase info, ComicPart part) {
		ADPreReadComicFragment fragment = new ADPreReadComicFragment();
		if (info != null) {
			Bundle args = new Bundle(1);
			args.putSerializable("comicInfo", info);
			args.putSerializable("comicPart", part);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			m_comic = (ComicInfoBase) bundle.getSerializable("comicInfo");
			m_part = (ComicPart) bundle.getSerializable("comicPart");
		}

		View view = inflater.inflate(R.layout.ad_pre_read_comic, container,
				false);
		initAD(view.findViewById(R.id.read_ad_v));
		initSkipButton(view);
		return view;
	}

	private boolean m_bHasAD = false;
	private void initAD(View view) {
		if (view == null) {
			return;
		}
		FeedAD nrAD = null; 
		// 封面广告+弹幕漫画
		boolean isShowOk = LocalADMgr.getInstance().shouldShowPreComicReadAD();
		// There is no ad unless all three checks pass and getFeedRes returns an ad; m_bHasAD
		// records the outcome for the timer and the label.
		if (isShowOk && (m_comic != null) 
				&& (m_comic.type == ComicDef.COMIC_TYPE.COMIC_TYPE_DANMEI)) {
			nrAD = LocalADMgr.getInstance().getFeedRes();			
		}
		
		m_bHasAD = (nrAD != null );
		if (m_bHasAD) {
			AQuery aq = new AQuery(view);
			((AQuery) aq.id(R.id.native_icon_image)).image(nrAD.getIconUrl(),
					false, true);
			((AQuery) aq.id(R.id.native_main_image)).image(nrAD.getImgUrl(),
					false, true);
			((AQuery) aq.id(R.id.native_text)).text(nrAD.getDesc());
			((AQuery) aq.id(R.id.native_title)).text(nrAD.getTitle());
			m_bIsDownload = nrAD.isDownloadApp();
			String str_cta_text = "查看";
			if(m_bIsDownload)
			{
				str_cta_text = "下载";
			}
			((AQuery) aq.id(R.id.native_cta)).text(str_cta_text);
			nrAD.onShow(view); 
			// A final copy so the anonymous click listener can capture it.
			final FeedAD final_ad = nrAD;  
			view.setOnClickListener(new View.OnClickListener(){ 
				@Override
				public void onClick(View v) {
					UmengEventTracker.trackFeedAction("pre_read_comic_click"); 
					m_bADClicked = true; 
					final_ad.onClick(v); 
				} 
			});			
		} else {
			view.setVisibility(View.GONE);
		}
	}
	private KwTimer m_timerCloseAD;
	/**
	 * Starts at 5 so the label reads 5 first; the next ticks show 4, 3, 2 and 1, and the fifth
	 * tick, about five seconds in, reaches 0 and leaves.
	 */
	private int m_iRemainderSeconds = 5;
	private void initSkipButton(View view) {
		if (view == null) {
			return;
		}
		final TextView viewSkipBtn = (TextView) view
				.findViewById(R.id.btn_skip);
		if (viewSkipBtn == null) {
			return;
		}
		viewSkipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				UmengEventTracker.trackFeedAction("pre_read_comic_skip_click");
				SkipBtnClicked();
			}
		});
		updateSkipBtnText(viewSkipBtn);

		m_timerCloseAD = new KwTimer(new KwTimer.Listener() {
			@Override
			public void onTimer(KwTimer t) {
				if (m_bHasAD) {
					m_iRemainderSeconds--;
					if (m_iRemainderSeconds <= 0) {
						t.stop();
						// A clicked non-download ad stops here without leaving; Resume handles
						// that case.
						if(!m_bADClicked || m_bIsDownload)
						{
							SkipBtnClicked();
						} 
					} else {  
						updateSkipBtnText(viewSkipBtn);
					}
				} else {
					SkipBtnClicked();
				}
			}
		});
		m_timerCloseAD.start(1000);
	}
	
	/**
	 * Reached from the skip button, the timer and Resume; stopping the timer first keeps it from
	 * firing again after close().
	 */
	private void SkipBtnClicked()
	{
		if (m_timerCloseAD != null && m_timerCloseAD.isRunnig()) {
			m_timerCloseAD.stop();
		}   
		close();
		ReadComicFragment newfrag = ReadComicFragment.newInstance(m_comic,
				m_part); 
		FragmentControl.getInstance().showMainFrag(newfrag, "ReadComicFragment"); 
	}

	private void updateSkipBtnText(TextView v) {
		if (v == null) {
			return;
		}
		if (m_bHasAD) {
			v.setText(m_iRemainderSeconds + "秒,点击跳过" );
		} else {
			v.setText("请稍候");
		}
	}
}
//------------------------------------------------------------------------------
