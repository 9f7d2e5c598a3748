/*
 * Shows a comic's download tasks from comicInfo.localPartList as rows, each with a name, a status
 * icon, a percent text and a progress bar. Every download event from the local manager arrives
 * through the OBSERVER_LOCALMGR message and triggers a full notifyDataSetChanged, so rows are
 * rebuilt from the task objects rather than from event arguments. setComicInfo has to be called
 * before the list asks for its count, and attachMsg and detachMsg bracket the time the adapter
 * receives events. Tapping a row pauses, resumes or opens the part depending on its status, and
 * edit mode adds a delete button to each row.
 */
package com.zenbedor.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.LocalMgrObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.comic.ReadComicFragment;
import com.zenbedor.ui.fragment.FragmentControl;

public class DownPartListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	/**
	 * Source of rows; getCount, getView and onItemClick all index its localPartList by adapter
	 * position.
	 */
	private ComicInfoBase comicInfo;
	/**
	 * When true, getView shows each row's delete button; setEdit redraws so the change appears at
	 * once.
	 */
	private boolean bEditing;
	public void setEdit(boolean b){
		bEditing=b;
		notifyDataSetChanged();
	}
	public void setComicInfo(ComicInfoBase info){
		this.comicInfo=info;
	}
	
	public void attachMsg(){
		// The refresh right after attaching makes rows reflect progress made while no events were
		// received.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LOCALMGR, ob);
		notifyDataSetChanged();
	}
	public void detachMsg(){
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCALMGR, ob);
	}
	
	/**
	 * Each callback ignores its arguments and redraws all rows, because getView reads the current
	 * status straight from the task list.
	 */
	private LocalMgrObserver ob=new LocalMgrObserver(){

		@Override
		public void ILocalMgrObserver_StartDownPart(ComicInfoBase info,
				ComicPart part) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_PauseDownPart(ComicInfoBase info,
				ComicPart part) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_ContinueDownPart(ComicInfoBase info,
				ComicPart part) {
			notifyDataSetChanged();
			
		}

		@Override
		public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase info,
				ComicPart part) {
			notifyDataSetChanged();
			
		}

		@Override
		public void ILocalMgrObserver_DownPartFinish(ComicInfoBase info,
				ComicPart part, boolean bsuccess) {
			notifyDataSetChanged();
		
		}

		@Override
		public void ILocalMgrObserver_DownPartProgress(ComicInfoBase info,
				ComicPart part, double percent) {
			notifyDataSetChanged();
			
		}
		
	};

	@Override
	public int getCount() {
		// A null task list counts as zero rows.
		if(comicInfo.localPartList!=null)
			return comicInfo.localPartList.size();
		return 0;
	}

	/**
	 * Rows are looked up by position in getView and onItemClick, so no item object or stable id is
	 * exposed.
	 */
	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused; only a fresh row is inflated.
		if(convertView == null){
			convertView = View.inflate(parent.getContext(), R.layout.downpart_list_item, null);
		}
		final LocalPartTask task= comicInfo.localPartList.get(position);
		// A null entry leaves the row's views as they were inflated or recycled.
		if(task==null) return convertView;
		TextView partname=(TextView) convertView.findViewById(R.id.part_name);
		partname.setText(task.name);
		
		View delete=convertView.findViewById(R.id.delete_part);
		// The position is rewritten on every bind, so a recycled row's button deletes the row it
		// now shows.
		delete.setTag(Integer.valueOf(position));
		
	
		
		// A new listener replaces the old one on every bind; it passes the tagged index to the
		// local manager and redraws.
		delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.delete_part){
					Integer wp=(Integer) v.getTag();
					ModMgr.getLocalComicMgr().deleteDownPart(comicInfo, wp);
					notifyDataSetChanged();
				}
			}
			
		});
		
		if(bEditing){
			delete.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's space, so the row layout does not shift between modes.
			delete.setVisibility(View.INVISIBLE);
		}
		
		setStatus(task,convertView);
			
		return convertView;
	}
	
	/**
	 * The percent is the fraction from getDownPercent times 100, truncated: 0.456 becomes 45.
	 * Waiting and downloading show the percent with a label, paused and failed show only a label,
	 * and finished hides the text; the progress bar is set in every case.
	 */
	private void setStatus(LocalPartTask task,View itemView){
		
		BaseImageView imageview=(BaseImageView) itemView.findViewById(R.id.down_status);
		TextView txt_downpercent=(TextView) itemView.findViewById(R.id.down_percent);
		ProgressBar  pb=(ProgressBar) itemView.findViewById(R.id.downloading_progress);
		// A layout without the status image leaves the row untouched.
		if(imageview==null)return;
		if(task.status==LocalPartTask.LocalStatus.Status_Waiting){
			txt_downpercent.setText((int)(task.getDownPercent()*100)+"% 等待下载");
			imageview.setBkImage("list_item_downloading_waitting");
		}else if(task.status==LocalPartTask.LocalStatus.Status_Downing){
			txt_downpercent.setText((int)(task.getDownPercent()*100)+"% 正在下载");
			imageview.setBkImage("list_item_downloading_dwonloading");
		}else if(task.status==LocalPartTask.LocalStatus.Status_Pause){
			txt_downpercent.setText("点击继续下载");
			imageview.setBkImage("list_item_downloading_paused");
		}else if(task.status==LocalPartTask.LocalStatus.Status_DownFailed){
			txt_downpercent.setText("下载失败");
			imageview.setBkImage("list_item_downloading_failed");
		}
		// Made visible on every bind because a recycled row may have been hidden by the finished
		// branch below.
		txt_downpercent.setVisibility(View.VISIBLE);
			pb.setProgress((int)(task.getDownPercent()*100));
		// Checked after the shared steps so the finished state overrides the visibility set just
		// above.
		if(task.status==LocalPartTask.LocalStatus.Status_DownFinish){
			txt_downpercent.setVisibility(View.GONE);
			imageview.setBkImage("list_item_downloading_finish");
		}
	}

	/**
	 * Downloading or waiting pauses, paused or failed resumes, and finished opens the reader
	 * fragment with this task; any other status does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(this.comicInfo.localPartList==null)
			return;
		LocalPartTask task=this.comicInfo.localPartList.get(position);
		if(task==null)return;
		if(task.status==LocalPartTask.LocalStatus.Status_Downing||task.status==LocalPartTask.LocalStatus.Status_Waiting){
			ModMgr.getLocalComicMgr().pauseDownPart(this.comicInfo, position);
		}else if(task.status==LocalPartTask.LocalStatus.Status_Pause||task.status==LocalPartTask.LocalStatus.Status_DownFailed){
			ModMgr.getLocalComicMgr().continueDownPart(this.comicInfo, position);
		}else if(task.status==LocalPartTask.LocalStatus.Status_DownFinish){
			ReadComicFragment frag=ReadComicFragment.newInstance(this.comicInfo,task);
			FragmentControl.getInstance().showMainFrag(frag, "ReadComicFragment");
		}
	}

}
