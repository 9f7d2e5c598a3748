/*
 * Lists recently read comics (LIST_RECENT) through a SearchListAdapter, which also handles taps
 * and scrolling. The list is loaded once in onCreateView and then replaced whenever the list
 * observer reports an updated LIST_RECENT list; the observer is attached in onCreateView and
 * detached in onDestroy. The right header button asks for confirmation and then empties the
 * history through the list manager.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.search.SearchListAdapter;

public class HistoryFragment extends BaseSwipeFragment {
	public static final String Tag="HistoryFragment";
	/**
	 * Assigned in onCreateView before listob is attached, so the observer finds it set.
	 */
	private SearchListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.history_fragment, container,false);
		((BaseImageView)view.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		view.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		listAdapter=new SearchListAdapter(this.getActivity());
		ListView l=(ListView) view.findViewById(R.id.result_list);
		l.setAdapter(listAdapter);
		// The adapter doubles as the list's click and scroll listener.
		l.setOnItemClickListener(listAdapter);
		l.setOnScrollListener(listAdapter);
		ComicList list=ModMgr.getListMgr().getList(ListType.LIST_RECENT);
		// When LIST_RECENT does not exist, the adapter stays without a list until an update for
		// that type arrives.
		if(list!=null){
			listAdapter.setComicList(list);
		}
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
		return view;
		
	}
	
	 /**
	  * The return button closes the fragment; any other view wired to this listener, here
	  * tv_Right, opens the clear confirmation dialog.
	  */
	 View.OnClickListener onclick=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.returnbtn){
					close();
				}else{
					AlertDialog d=new AlertDialog.Builder(HistoryFragment.this.getActivity())
				    .setTitle("清空阅读历史")
			        .setMessage("确定要清空吗？")
			        .setPositiveButton("清空", clearListener)
			        .setNegativeButton("取消", null).show();
					d.setCancelable(true);
					d.setCanceledOnTouchOutside(true);
				}
			}
			
		};
		
	DialogInterface.OnClickListener clearListener=new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// LIST_RECENT may not exist yet, as in onCreateView; then there is nothing to clear.
				ComicList list=ModMgr.getListMgr().getList(ListType.LIST_RECENT);
				int count=list==null?0:list.size();
				// The count is taken once before the loop and index 0 is removed that many times,
				// so three entries mean three deletions at the head.
				for(int i=0;i<count;i++){
					ModMgr.getListMgr().deleteComic(ListType.LIST_RECENT, 0);
				}
			}
			
		};
		
	ListObserver listob=new ListObserver(){

		@Override
		public void IListObserver_updateComic(ComicList list) {
			// Updates for other list types are ignored.
			if(list.getType()==ListType.LIST_RECENT){
				listAdapter.setComicList(list);
				listAdapter.notifyDataSetChanged();
			}
		}
		
	};

	@Override
	public void onDestroy() {
		 // Detaching stops the observer from touching the adapter after the fragment is destroyed.
		 MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
		super.onDestroy();
	}
	
	
}
