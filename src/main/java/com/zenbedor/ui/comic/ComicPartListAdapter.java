package com.zenbedor.ui.comic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.LocalMgrObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.FragmentControl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The parts of a comic on its info page, three to a row, as a section of a SeparatedListAdapter.
 * A tap reads the part (after the pre-read ad when that is on); in edit mode a tap picks the part
 * for download instead. The part read last is marked, and so are parts already in the download
 * list, which can't be picked again.
 */
public class ComicPartListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Each list row holds this many part cells. CELL_IDS needs one id per cell.
	 */
	private static final int PARTS_IN_ROW = 3;
	private static final int[] CELL_IDS = { R.id.part1, R.id.part2, R.id.part3 };

	private final SeparatedListAdapter rootAdapter;
	private ComicInfoBase comicInfo;
	private boolean bEditable = false;
	private int readIndex = -1;
	private final HashSet<ComicPart> downParts = new HashSet<ComicPart>();

	private final LocalMgrObserver localObserver = new LocalMgrObserver() {
		@Override
		public void ILocalMgrObserver_StartDownPart(ComicInfoBase info, ComicPart part) {
			refreshIfMine(info);
		}

		@Override
		public void ILocalMgrObserver_DownPartFinish(ComicInfoBase info, ComicPart part, boolean bsuccess) {
			refreshIfMine(info);
		}

		@Override
		public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase info, ComicPart part) {
			refreshIfMine(info);
		}
	};

	public ComicPartListAdapter(SeparatedListAdapter rootAdapter) {
		this.rootAdapter = rootAdapter;
	}

	public void setComicInfo(ComicInfoBase info) {
		comicInfo = info;
		refreshReadPart();
	}

	/**
	 * Pair this with detachMsg. While attached, the rows refresh when a part of this comic starts
	 * downloading, finishes, or is deleted.
	 */
	public void attachMsg() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LOCALMGR, localObserver);
	}

	public void detachMsg() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCALMGR, localObserver);
	}

	private void refreshIfMine(ComicInfoBase info) {
		// Events are matched to this comic by rid. A null rid on either side never matches.
		if (info != null && comicInfo != null && info.rid != null && info.rid.equals(comicInfo.rid)) {
			refresh();
		}
	}

	private List<ComicPart> parts() {
		if (comicInfo == null || comicInfo.arrComicParts == null) {
			return new ArrayList<ComicPart>();
		}
		return comicInfo.arrComicParts;
	}

	/** The comic's task for this part in the download list, or null when it was never queued. */
	private LocalPartTask localTask(ComicPart part) {
		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		// The download list is null only when index is -1, so the check below never reaches
		// list.get with a null list.
		int index = list == null ? -1 : list.indexOfEx(comicInfo);
		if (index == -1 || list.get(index).localPartList == null) {
			return null;
		}
		for (LocalPartTask task : list.get(index).localPartList) {
			// Parts are matched to tasks by id. A part with a null id never matches.
			if (task != null && part.id != null && part.id.equals(task.id)) {
				return task;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// Rows round up. Example: 7 parts give (7 + 2) / 3 = 3 rows, and the last row has one cell
		// shown.
		return (parts().size() + PARTS_IN_ROW - 1) / PARTS_IN_ROW;
	}

	@Override
	public Object getItem(int position) {
		// A row's item is its first part.
		return parts().get(position * PARTS_IN_ROW);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without the part cells is not reused, and a new row is inflated.
		if (convertView == null || convertView.findViewById(R.id.part1) == null) {
			convertView = View.inflate(parent.getContext(), R.layout.comicpart_list_item, null);
		}
		List<ComicPart> parts = parts();
		for (int i = 0; i < PARTS_IN_ROW; i++) {
			PartTextView cell = (PartTextView) convertView.findViewById(CELL_IDS[i]);
			int index = position * PARTS_IN_ROW + i;
			if (index >= parts.size()) {
				// INVISIBLE keeps the empty cell's place in the row, unlike GONE.
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			ComicPart part = parts.get(index);
			boolean queued = localTask(part) != null;
			cell.setVisibility(View.VISIBLE);
			cell.setText(queued ? part.name + "(已下载)" : part.name);
			cell.setTag(part);
			cell.setOnClickListener(this);
			if (bEditable) {
				// In edit mode a queued part can't be picked. Outside it, selection marks the part
				// read last.
				cell.setEnabled(!queued);
				cell.setSelected(downParts.contains(part));
			} else {
				cell.setEnabled(true);
				cell.setSelected(part.index == readIndex);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ComicPart part = (ComicPart) v.getTag();
		if (part == null) {
			return;
		}
		// In edit mode the click only brings the pick set into line with the cell's selection.
		if (!bEditable) {
			readPart(part);
		} else if (v.isSelected()) {
			// PartTextView has already flipped its own selection.
			downParts.add(part);
		} else {
			downParts.remove(part);
		}
	}

	/** Opens the reader at this part; a downloaded part is read from its files. */
	public void readPart(ComicPart part) {
		// Returns without reading when no comic is set or CheckVipSec holds for the part's id.
		if (comicInfo == null || FavoriteMgr.getInstance().CheckVipSec(part.id)) {
			return;
		}
		// The read position is recorded before the reader opens, so the read mark moves to this
		// part.
		CurrentReadPartMgr.getInst().readPart(comicInfo.rid, part.index);
		readIndex = part.index;
		LocalPartTask task = localTask(part);
		// A finished download task is passed in place of the part.
		ComicPart toRead = task != null && task.status == LocalPartTask.LocalStatus.Status_DownFinish ? task : part;
		if (LocalADMgr.getInstance().shouldShowPreComicReadAD()) {
			FragmentControl.getInstance().showMainFrag(ADPreReadComicFragment.newInstance(comicInfo, toRead),
					ADPreReadComicFragment.Tag);
		} else {
			FragmentControl.getInstance().showMainFrag(ReadComicFragment.newInstance(comicInfo, toRead),
					ReadComicFragment.Tag);
		}
		refresh();
	}

	public void refresh() {
		rootAdapter.notifyDataSetChanged();
	}

	public void refreshReadPart() {
		// -1 when no comic is set.
		readIndex = comicInfo == null ? -1 : CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
	}

	/** Picks every part not yet in the download list. */
	public void selectAll() {
		for (ComicPart part : parts()) {
			if (localTask(part) == null) {
				downParts.add(part);
			}
		}
		refresh();
	}

	/** Flips the pick of every part not yet in the download list. */
	public void selectReverse() {
		for (ComicPart part : parts()) {
			// remove returns false when the part was not picked, and then it is added. Queued
			// parts are left as they are.
			if (localTask(part) == null && !downParts.remove(part)) {
				downParts.add(part);
			}
		}
		refresh();
	}

	public void setEditable(boolean editable) {
		bEditable = editable;
		// Switching mode in either direction drops all picks.
		downParts.clear();
		refresh();
	}

	public HashSet<ComicPart> getDownPart() {
		// A copy, so later picks don't change the caller's set.
		return new HashSet<ComicPart>(downParts);
	}
}
