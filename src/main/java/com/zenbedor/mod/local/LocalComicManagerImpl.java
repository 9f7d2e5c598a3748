/*
 * Runs a one-at-a-time download queue for comic parts listed in the download list, where each
 * comic's localPartList holds LocalPartTask entries whose status moves among Waiting, Downing,
 * Pause, DownFailed and DownFinish. updateTask picks a waiting task, requestPicList fetches its
 * page list, and OnGetPicListFinish hands one page to DownloadMgr through downPage. DownloadMgr
 * callbacks then advance downcount and request the next page until pageSum pages are saved. The
 * fields curDownTask and curDownComic are the shared state: a non-null curDownTask means a part is
 * in flight, and finish, failure, pause and delete paths clear it before calling updateTask. init
 * starts a timer whose callback saves every part list, and release stops it and saves once more.
 */
package com.zenbedor.mod.local;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ILocalMgrObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.mod.list.LocalPartList;
import com.zenbedor.service.DownloadDelegate;
import com.zenbedor.service.DownloadMgr;
import com.zenbedor.ui.comic.ComicPicRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LocalComicManagerImpl implements ILocalComicManager, ComicPicRequest.ComicPicListDelegate, DownloadDelegate{
	public static final String Tag = "LocalComicManagerImpl";
	
    /**
     * Its curTaskId is compared with the id in every DownloadMgr callback so that callbacks for
     * other downloads are ignored.
     */
    private LocalPartTask curDownTask;//当前正在下载的任务
    /**
     * Kept after its task ends so that updateTask can prefer another part of the same comic.
     */
    private ComicInfoBase curDownComic;//当前正在下载漫画
    /**
     * The latest page-list request; its part id is checked in OnGetPicListFinish so that a result
     * for an earlier task is dropped.
     */
    private ComicPicRequest request=null;//图片列表下载请求
    
    /**
     * Returns at once while a task runs, so at most one part downloads. It first tries another
     * waiting part of the current comic if that comic is still in the download list, then scans
     * the list in order. Each scan step overwrites curDownComic, so a scan that finds nothing
     * leaves it at the last comic that was visited.
     */
    private void updateTask() {
    	if(curDownTask !=null )
    		return;
    	ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
    	if(curDownComic!=null && list.indexOfEx(curDownComic)!=-1 && curDownComic.localPartList!=null){
            LocalPartTask task = curDownComic.localPartList.getWaitingTask();
            if(task != null){
            	curDownTask = task;
            	curDownTask.status = LocalPartTask.LocalStatus.Status_Downing;
            	requestPicList(curDownTask);
            	// The keep-alive locks are taken whenever a task starts through here.
            	KeepAliveService.acquire();
            	return;
            }
    	}
    	boolean notWaitingTask = true;
    	for(int i=0;i<list.size();i++){
    		curDownComic = list.get(i);
    		if(curDownComic.localPartList==null)
    			continue;
    		LocalPartTask task = curDownComic.localPartList.getWaitingTask();
    		if(task!=null){
    			curDownTask = task;
    			curDownTask.status = LocalPartTask.LocalStatus.Status_Downing;
    			requestPicList(curDownTask);
    			KeepAliveService.acquire();
            	notWaitingTask = false;
    			break;
    		}
    	}
    	// The locks are freed only when the scan finds no waiting part in any comic.
    	if(notWaitingTask)
    		KeepAliveService.release();
    }
    
    private void requestPicList(LocalPartTask task){
    	request = new ComicPicRequest(task);
    	request.setPicListDelegate(this);
    	request.requestPicList();
    }
    
    /**
     * Part directories are named by part id under KwDirs directory 3, with the id appended
     * directly to that path.
     */
    private String getPartPath(String partid) {
    	return KwDirs.getDir(3) + partid;
    }
    
    /**
     * Creates the part directory if it is missing; the file name is the page number, so part "p1"
     * page 5 gives getPartPath("p1") + separator + "5".
     */
    public String getPicPath(String partid,int page){
    	String dirpath = getPartPath(partid);
		if(!KwFileUtils.isExist(dirpath))
			KwFileUtils.mkdir(dirpath);
		return dirpath +File.separator+page;
    }
    
    /**
     * downserver counts the sources tried for the current page and is stored before each try: 0
     * uses downurl, 1 uses downurl1, and 2 uses url with no referer. For example, if downurl is
     * empty, downserver becomes 1 and the recursion tries downurl1; if that is also empty it
     * becomes 2 and tries url, and a third empty URL fails the part at downserver 3.
     */
    private void downPage(ComicPicItem item){
    	if(curDownTask==null)
    		return;
    	String url="";
    	String referurl="";
    	if(curDownTask.downserver == 0){
    		curDownTask.downserver = 1;
    		url = item.downurl;
    		referurl = item.referurl;
    	}else if(curDownTask.downserver == 1){
    		curDownTask.downserver = 2;
    		url = item.downurl1;
    		referurl = item.referurl;
    	}else if(curDownTask.downserver == 2){
    		curDownTask.downserver = 3;
    		url = item.url;
    	}
    	// An empty URL for the chosen source moves on to the next source; when none is left the
    	// part is marked failed and the next task is picked.
    	if(TextUtils.isEmpty(url)){
    		if(curDownTask.downserver < 3){
    			downPage(item);
    			return;
    		}
    		curDownTask.status = LocalPartTask.LocalStatus.Status_DownFailed;
    		curDownComic.localPartList.setModify(curDownTask);
    		sendFinishNotify(true);
    		curDownTask = null;
    		updateTask();
    		return;
    	}
    	// The returned id becomes curTaskId so that only this download's callbacks act on the
    	// task.
    	curDownTask.curTaskId = DownloadMgr.getInstance().addTask(url,referurl,getPicPath(curDownTask.id,item.page),item.size,DownloadMgr.DownType.PartPic,this,null);
    }
    
    @Override
    public void OnGetPicListFinish(boolean bSucess) {
    	// Ignored when nothing is downloading or when the finished request belongs to a different
    	// part than the current task.
    	if(request==null || curDownTask==null )
    		return;    
    	if(request.getPart()==null || !request.getPart().id.equals(curDownTask.id)){
    		return;
    	}
    	if(bSucess){
    		ArrayList<ComicPicItem> items = request.getPicItem();
    		// pageSum is replaced by the fetched list size, and DownloadDelegate_Finish compares
    		// downcount against this value to decide when the part is complete.
    		curDownTask.pageSum = items.size();
    		// downcount pages are already saved, so a resumed part starts at that index; for
    		// example, with downcount 4 and 10 items, items.get(4) downloads next.
    		int nextDownPageIndex = curDownTask.downcount;
    		if(items!=null && items.size()>nextDownPageIndex){
    			curDownTask.downserver = 0;
    			curDownComic.localPartList.setModify(curDownTask);
    			downPage(items.get(nextDownPageIndex));
    		}else{
    			curDownTask.status = LocalPartTask.LocalStatus.Status_DownFinish;
    			curDownComic.localPartList.setModify(curDownTask);
    			sendFinishNotify(true);
    			LogMgr.d(Tag,"no need to down page");
    			curDownTask = null;
    			updateTask();
    		}
    	}else{
    		// A failed page-list fetch fails the whole part and moves the queue on.
    		LogMgr.d(Tag,"down piclist failed");
    		curDownTask.status = LocalPartTask.LocalStatus.Status_DownFailed;
    		curDownComic.localPartList.setModify(curDownTask);
    		sendFinishNotify(true);
    		curDownTask = null;
    		updateTask();
    	}
    	
    }
    
    @Override
    public void DownloadDelegate_Start(int taskId, String url, String referUrl, int length, int watchInfoId,
            DataSrc comeFrom, HttpInfo logInfo) {
    	if(curDownTask==null || curDownTask.curTaskId != taskId)
    		return;
    	// Progress restarts for each page, and the part path is recorded for later readers of the
    	// task.
    	curDownTask.curDownPercent = 0;
    	curDownTask.path = getPartPath(curDownTask.id);
    	curDownComic.localPartList.setModify(curDownTask);    
    }
    
    @Override
    public void DownloadDelegate_Progress(int taskId, int size, int downBytes, float downSpeed) {
    	if(curDownTask==null || curDownTask.curTaskId!=taskId)
    		return;
    	// The percent is a fraction of one page, not of the part: 512 of 2048 bytes gives 0.25.
    	curDownTask.curDownPercent = downBytes*1.0/size;
    	MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
            public void call() {
            	ob.ILocalMgrObserver_DownPartProgress(curDownComic, curDownTask, curDownTask.curDownPercent);
            }
        });
        
    }

    @Override
    public void DownloadDelegate_Finish(int taskId, ErrorCode code, String message) {
    	if(curDownTask==null || curDownTask.curTaskId!=taskId)
    		return;
    	// On success downcount advances and downserver resets, so the next page starts from its
    	// first source again.
    	if(code==ErrorCode.SUCCESS){
    		curDownTask.downcount++;
    		curDownTask.curDownPercent = 0;
    		curDownTask.downserver = 0;
    		// The part is done once downcount reaches the pageSum set from the fetched list.
    		if(curDownTask.downcount == curDownTask.pageSum){
    			curDownTask.status = LocalPartTask.LocalStatus.Status_DownFinish;
    			curDownComic.localPartList.setModify(curDownTask);  
    			sendFinishNotify(true);
    			curDownTask = null;
    			updateTask();
    		}else{
    			if(request !=null ){
    				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
			            public void call() {
			            	ob.ILocalMgrObserver_DownPartProgress(curDownComic, curDownTask, 0.0);
			            }
			        });
    				// The next page is read from the last request's list, indexed by the new
    				// downcount.
    				ComicPicItem item = request.getPicItem(curDownTask.downcount);
    				if(item != null){
    					downPage(item);
    				}else{
    					LogMgr.e(Tag,"down finish,down next error");
    				}
    			}    			    			
    		}
    	}else{
    		// On failure the same page is retried from the next source while downserver is 1 or 2
    		// and the URL just tried is not item.url; otherwise the part fails.
    		ComicPicItem item = request.getPicItem(curDownTask.downcount);
    		if(item==null){
    			return;
    		}else if((curDownTask.downserver==1 && item.downurl!=item.url)||
    				(curDownTask.downserver==2 && item.downurl1!=item.url)){//没有尝试到url
    			curDownTask.curDownPercent = 0;
    			downPage(item);
    			return;
    		}
    		// A no-space error also shows a toast before the part is marked failed.
    		if(code == ErrorCode.NOSPACE){
    			BaseToast.show("手机没有空间了 ╮(╯▽╰)╭");
    		}
    		curDownTask.status = LocalPartTask.LocalStatus.Status_DownFailed;
    		curDownComic.localPartList.setModify(curDownTask);
    		sendFinishNotify(true);
			curDownTask = null;
			updateTask();
    	}
        
    }
    
    /**
     * The observer reads curDownComic and curDownTask when it is called, so callers invoke this
     * before clearing curDownTask.
     */
    private void sendFinishNotify(final boolean bSucess) {
    	MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
            public void call() {
            	ob.ILocalMgrObserver_DownPartFinish(curDownComic, curDownTask, bSucess);
            }
        });
    }
  
    @Override
    public boolean startDownPart(ComicInfoBase comic, Collection<ComicPart> parts) {
    	// This local shadows the field, so the field is not changed here and only updateTask picks
    	// the running comic.
    	ComicInfoBase curDownComic=comic;
    	ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
    	int index = list.indexOfEx(comic);
    	if(index == -1){
    		// A comic not yet in the download list is added first; if the insert fails, the method
    		// asserts and returns false.
    		curDownComic = ModMgr.getListMgr().addComic(ListType.LIST_DOWNLOAD,comic);
    		if(curDownComic==null){
    			KwDebug.classicAssert(false,"(startDownPart)insert local comic error!");
    			return false;
    		}
    	}else{
    		curDownComic = list.get(index);
    	}
    	
    	
    	Iterator<ComicPart> iter = parts.iterator();
    	while(iter.hasNext()){
    		ComicPart part = iter.next();
    		// Each part is copied into a new task that starts as Waiting.
    		LocalPartTask task = new LocalPartTask();
    		task.id = part.id;            	
    		task.name = part.name;        		
    		task.type = part.type;
    		task.pageSum = part.pageSum;
    		task.bNew = part.bNew;  
    		task.index = part.index;
    		task.sectionurl = part.sectionurl;
    		task.status = LocalPartTask.LocalStatus.Status_Waiting;
    		if(curDownComic.localPartList == null){
    			// The part list is created on first use and tagged with the comic's rid.
    			curDownComic.localPartList = new LocalPartList();
    			curDownComic.localPartList.comicid = curDownComic.rid;
    		}
    		// Skips a part already queued; the parts after it in the collection are still added.
    		if(curDownComic.localPartList.indexOfEx(task)!=-1){//if exist this part in down task
    			LogMgr.e(Tag,"start down part,exist such part");
    			continue;
    		}
    		
    		curDownComic.localPartList.add(task);
    	}
    	// This starts a download only if none is running; otherwise the new tasks wait their turn.
    	updateTask();
    	return true;
    }
    private KwTimer saveTimer;
    @Override
    public void init(){
    	saveTimer = new KwTimer(new KwTimer.Listener(){
			@Override
			public void onTimer(KwTimer timer) {
				// Each timer tick writes every comic's part list through save.
				save();
			}
    	});
    	saveTimer.start(1000);
    }
    @Override
    public void release(){
    	// Stops the timer first, then saves once so the final state is written.
    	saveTimer.stop();
    	save();
    }
    
    /**
     * Comics with no part list are skipped.
     */
    private void save(){
    	ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
    	Iterator<ComicInfoBase> iter = list.iterator();
    	while(iter.hasNext()){
    		ComicInfoBase item = iter.next();
    		if(item.localPartList!=null)
    			item.localPartList.save();
    	}
    }
  
	@Override
	public boolean pauseDownPart(ComicInfoBase comic, int index) {
		if(comic==null || comic.localPartList==null || curDownComic==null)
			return false;
		final LocalPartTask task = comic.localPartList.get(index);
		if(task==null || (task.status!=LocalPartTask.LocalStatus.Status_Downing && task.status!=LocalPartTask.LocalStatus.Status_Waiting))
			return false;
		task.status = LocalPartTask.LocalStatus.Status_Pause;
		if(curDownComic.localPartList!=null){
			curDownComic.localPartList.setModify(task);
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
            public void call() {
            	ob.ILocalMgrObserver_PauseDownPart(curDownComic,curDownTask);
            }
        });
		// The current task is dropped only when the paused part is the one downloading, so
		// updateTask restarts the scheduler.
		if(task.equals(curDownTask)){
			curDownTask = null;
			updateTask();
		}
		return true;
	}
	
	@Override
	public boolean continueDownPart(ComicInfoBase comic,int index){
		if(comic==null || comic.localPartList==null)
			return false;
		LocalPartTask task = comic.localPartList.get(index);
		if(task==null || (task.status!= LocalPartTask.LocalStatus.Status_Pause && task.status!=LocalPartTask.LocalStatus.Status_DownFailed))
			return false;
		task.status = LocalPartTask.LocalStatus.Status_Waiting;
		
		if(comic.localPartList!=null)
			comic.localPartList.setModify(task);
		if(curDownTask==null){
			curDownComic = comic;
			curDownTask = task;
			curDownTask.status = LocalPartTask.LocalStatus.Status_Downing;
			requestPicList(curDownTask);
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
            public void call() {
            	ob.ILocalMgrObserver_ContinueDownPart(curDownComic,curDownTask);
            }
        });
		return true;
	}
	
	@Override
	public boolean deleteDownPart(ComicInfoBase comic, int index) {
		if(comic==null || comic.localPartList==null)			
			return false;
		// Indexes outside the list assert and return false before anything is deleted.
		if(index>=comic.localPartList.size() || index<0){
			KwDebug.classicAssert(false,"(deleteDownPart)part index over boundary! ");
			return false;
		}
		LocalPartTask task = comic.localPartList.get(index);
		if(task==null){
			return false;
		}
		String path = getPartPath(task.id);
		KwFileUtils.deleteFile(path);
		comic.localPartList.remove(index);
		if(task.equals(curDownTask)){//delete down part is down Task
			curDownTask = null;
			updateTask();
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR, new MessageManager.Caller<ILocalMgrObserver>() {
            public void call() {
            	ob.ILocalMgrObserver_DeleteDownPart(curDownComic,curDownTask);
            }
        });
		return false;
	}



	@Override
	public boolean pauseAll(ComicInfoBase comic) {
		if(comic == null || comic.localPartList==null){
			KwDebug.classicAssert(false);
			return false;
		}
		Iterator<LocalPartTask> iter = comic.localPartList.iterator();
		while(iter.hasNext() ) {
			LocalPartTask task = iter.next();
			if(task.status == LocalPartTask.LocalStatus.Status_Downing || task.status == LocalPartTask.LocalStatus.Status_Waiting){
				task.status = LocalPartTask.LocalStatus.Status_Pause;
				comic.localPartList.setModify(task);
			}
		}
		if(curDownComic !=null && curDownComic.equals(comic)){
			if(curDownTask!=null){
				curDownComic = null;
				curDownTask = null;
				updateTask();
			}
		}
		return true;
	}

	
	@Override
	public boolean startAll(ComicInfoBase comic) {
		if(comic == null || comic.localPartList==null){
			KwDebug.classicAssert(false);
			return false;
		}
		
		Iterator<LocalPartTask> iter = comic.localPartList.iterator();
		while(iter.hasNext() ) {
			LocalPartTask task = iter.next();
			if(task.status == LocalPartTask.LocalStatus.Status_Pause){
				task.status = LocalPartTask.LocalStatus.Status_Waiting;
				comic.localPartList.setModify(task);
			}
		}
		updateTask();
		return true;
	}

	@Override
	public boolean deleteAll(ComicInfoBase comic) {
		if(comic == null || comic.localPartList==null){
			KwDebug.classicAssert(false);
			return false;
		}
		for(int index=0;index<comic.localPartList.size();index++){
    		LocalPartTask curPart = comic.localPartList.get(index);
    		String path = getPartPath(curPart.id);
    		KwFileUtils.deleteFile(path);
    	}
		comic.localPartList.removeall();
		if(curDownComic !=null && curDownComic.equals(comic)){
			if(curDownTask!=null){
				curDownComic = null;
				curDownTask = null;
				updateTask();
			}
		}
		return false;
	}

	@Override
	public boolean deleteComic(int index) {
		ComicList list= ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if(index>=list.size()){
			KwDebug.classicAssert(false,"delete comic index over boundary! ");
			return false;
		}
		ComicInfoBase comic = list.get(index);
		if(comic.localPartList!=null){
			for(int i=0;i<comic.localPartList.size();i++){
	    		LocalPartTask curPart = comic.localPartList.get(i);
	    		String path = getPartPath(curPart.id);
	    		KwFileUtils.deleteFile(path);
	    	}
		}    	
    	ModMgr.getListMgr().deleteComic(ListType.LIST_DOWNLOAD,index);    	
    	if(curDownComic !=null && curDownComic.equals(comic)){
			if(curDownTask!=null){
				curDownComic = null;
				curDownTask = null;
				updateTask();
			}
		}
		return false;
	}

	@Override
	public boolean isDowning(ComicInfoBase comic) {
		// True only while this comic owns the task that is in flight.
		return curDownComic!=null && curDownComic.equals(comic) && curDownTask!=null;
	}
	
}
