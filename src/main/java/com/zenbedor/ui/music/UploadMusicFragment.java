/*
 * Form for publishing an audio post. The user picks an audio file through LocalMusicFragment, a
 * cover image through PickImageControl (returned in onActivityResult), and a tag from a
 * server-fetched list, then writes a description. Publishing validates these inputs, fills the
 * shared musicItem and hands it to UploadMusicMgr with this fragment as the UploadDelegate; those
 * callbacks drive a loading overlay and close the form on success. Page start and end are reported
 * to MobclickAgent on Resume and Pause.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadMusicFragment extends BaseSwipeFragment implements UploadDelegate {
	
	public static final String Tag="UploadMusicFragment";
	private View rootview;
	
	/**
	 * One item accumulates the chosen audio, cover, tag and description across steps; it is
	 * created here, so it starts non-null.
	 */
	public MusicItem musicItem=new MusicItem();
	
	MultipleTextView tagarrtv;
	
	/**
	 * Mirrors the items shown in tagarrtv, so a clicked position maps back to its tag string.
	 */
	ArrayList<String> arrtags=new ArrayList<String>();
    /**
     * Stays null until the user taps a tag.
     */
    String strtags;
	
	private int coverchange=0;
	
	View.OnClickListener uploadClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.tv_Right)
			{
				// Checks run in order: description present, at least 5 characters, cover chosen,
				// audio chosen, cover at most 2 MB; the first failing check shows a toast and
				// stops.
				String content= ((EditText)rootview.findViewById(R.id.contentedit)).getText().toString();
				if(TextUtils.isEmpty(content))
				{
					BaseToast.show("说点什么吧");
					return;
				}
				else if(content.length()<5)
				{
					BaseToast.show("描述不能少于五个字哦");
					return;
				}
				
				if(TextUtils.isEmpty(musicItem.thumbpath))
				{
					BaseToast.show("请选择一张图片作为封面");
					return;
				}
				
				if(TextUtils.isEmpty(musicItem.filepath))
				{
					BaseToast.show("请选择音频文件");
					return;
				}
				
				
				
				// The limit is 2*1024*1024 = 2097152 bytes; a file of exactly that size passes.
				if(KwFileUtils.getFileSize(musicItem.thumbpath)>2*1024*1024)
				{
					BaseToast.show("封面图片文件超过2兆，请压缩之后上传");
					return;
				}

				
				// An unset tag, or the catch-all entry appended in requesttags, is sent as an
				// empty tag.
				if(TextUtils.isEmpty(strtags)||strtags=="其他")
					musicItem.tag="";
				else
					musicItem.tag=strtags;
				musicItem.description=content;
				// UploadMusicMgr reports back through the UploadDelegate methods further down.
				UploadMusicMgr.getInstance().uploadMusic(musicItem, UploadMusicFragment.this);
			}
			else if(v.getId()==R.id.addmusicpanel)
			{
				LocalMusicFragment fragment=new LocalMusicFragment();
				// This fragment is passed as the return target of the picker it opens.
				fragment.setReturnFrag(UploadMusicFragment.this);
				FragmentControl.getInstance().showMainFrag(fragment, "LocalMusicFragment");
			}
			else if(v.getId()==R.id.coverpanel)
			{
				ArrayList<String> arrPath=new ArrayList<String>();
				// The current cover is passed as preselected, with a limit of one image.
				if(!TextUtils.isEmpty(musicItem.thumbpath))
					arrPath.add(musicItem.thumbpath);
				PickImageControl.getInstance().jumpToPickImagesPage(UploadMusicFragment.this.getActivity(), arrPath, 1);
				
			}
			else if(v.getId()==R.id.returnbtn)
			{
				UploadMusicFragment.this.close();
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup conatiner,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.uploadmusic_fragment, conatiner, false);	
		
		TextView tvtitle=(TextView)v.findViewById(R.id.tv_Title);
		tvtitle.setText("发布音频");
		v.findViewById(R.id.returnbtn).setOnClickListener(uploadClickListener);
		
		
		TextView tvright=(TextView)v.findViewById(R.id.tv_Right);
		tvright.setText("发布");
		tvright.setVisibility(View.VISIBLE);
		tvright.setOnClickListener(uploadClickListener);
		
		v.findViewById(R.id.addmusicpanel).setOnClickListener(uploadClickListener);
		v.findViewById(R.id.coverpanel).setOnClickListener(uploadClickListener);
		
		rootview=v;
		tagarrtv=(MultipleTextView)rootview.findViewById(R.id.tagtv);
		tagarrtv.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
		  public void onMultipleTVItemClick(View view, int position) {
			// A position outside arrtags is ignored, e.g. before the tag list has loaded.
			if(position<arrtags.size())
			{
				String strTag=arrtags.get(position);
				((TextView)rootview.findViewById(R.id.tagsel)).setText(strTag);
				strtags=strTag;
			} 
		  }
		   @Override
		    public void onCloseClick(View view, int position) {
		    }
		});
		
	    // Tags are fetched again each time the view is created.
	    requesttags();
		
		return v;
	}
	
	void requesttags()
	{
	    GaoINet gaoNet = new GaoINet();
	    // Caching is off in both directions, so the list always comes from the server.
	    gaoNet.setCacheReadAllowed(false);
	    gaoNet.setCacheWriteAllowed(false);
	  
	    gaoNet.requestAsync("http://api.example/servicephp/getlist.php?act=getmusictags&"+UrlManagerUtils.getUrlSuffix(),
						new GaoINet.Delegate() {
							
			@Override
			public void onGaoNetResponseComplete(String istring) {
				if(TextUtils.isEmpty(istring))
					return;
				Map<String,String> rootMap=JsonUtils.jsonToMap(istring);
				if(rootMap!=null)
				{
					// The reply is expected to be a JSON object whose "result" field holds a JSON
					// list of tag strings.
					String js=rootMap.get("result");
					if(!TextUtils.isEmpty(js))
					{
						ArrayList<String> arr=JsonUtils.jsonToList(js);
					    if(arr!=null&&arr.size()>0)
						{
						    // The catch-all is added last, and the view and arrtags are filled
						    // from the same list so positions line up; an empty or failed reply
						    // leaves both unchanged.
						    arr.add("其他");
						    tagarrtv.setTextViews(arr);
					        arrtags.clear();
					        arrtags.addAll(arr);
						}
					}
				}
			}
		});

		
	}
	
	void setMusicStatus()
	{
		if(musicItem==null)
			return ;
		// Shown only when the track has a name, as "name-artist", replacing the add-music prompt.
		if(!TextUtils.isEmpty(musicItem.name))
		{
			 TextView musicname=(TextView)rootview.findViewById(R.id.musicname);
			 musicname.setText(musicItem.name+"-"+musicItem.artist);
			 musicname.setVisibility(View.VISIBLE);
			 rootview.findViewById(R.id.addmusic).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Copies only these fields into the form's own item, keeping any cover, tag and description
	 * already set; the passed object itself is not kept.
	 */
	public void setSelectMusic(MusicItem musicItem)
	{
		this.musicItem.filepath=musicItem.filepath;
		this.musicItem.artist=musicItem.artist;
		this.musicItem.name=musicItem.name;
		this.musicItem.duration=musicItem.duration;
		this.musicItem.bitrate=musicItem.bitrate;
		this.musicItem.format=musicItem.format;		
		setMusicStatus();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == Activity.RESULT_OK)
		{
		  List<String> listimg = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
		  if(listimg.size()>0)
		  {
				// The path is accepted only if it decodes to a bitmap; otherwise the previous
				// cover stays.
				Bitmap thumb=ImageManager	.getBitmap(listimg.get(0), false);
				if(thumb!=null)
				{
					musicItem.thumbpath=listimg.get(0);
				    ImageView imgthumb=(ImageView)rootview.findViewById(R.id.thumb);
				    imgthumb.setImageBitmap(thumb);
				    imgthumb.setVisibility(View.VISIBLE);
					((ImageView)rootview.findViewById(R.id.addimg)).setVisibility(View.GONE);
				}
		  }
		}	
	}

	
	@Override
	public void onUploadStart() {
		// Shows the overlay and hides the keyboard so the form can't be edited mid-upload.
		rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UIUtils.hideKeyboard(getActivity());
	}

	@Override
	public void onUploadProgress(int progress) {
		TextView loadingtip=(TextView)rootview.findViewById(R.id.loadingtip);
		// Progress 42 shows "正在发布音频42%".
		loadingtip.setText("正在发布音频"+progress+"%");
	}

	@Override
	public void onUploadFinish(boolean bSuc) {
		// Success closes the form. Failure hides the overlay so the user can retry and logs an
		// "uploadanimfail" event.
		if(bSuc)
		{
			close();
			BaseToast.show("发布成功,审核通过之后将会展示给大家");
		}
		else
		{
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			BaseToast.show("发布失败,请稍后重试");
			MobclickAgent.onEvent(MainActivity.getInstance(), "uploadanimfail");
		}
	}
	
	
	
	
	/**
	 * Page tracking uses Tag as the page name, paired with onPageEnd in Pause.
	 */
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
	}

}
