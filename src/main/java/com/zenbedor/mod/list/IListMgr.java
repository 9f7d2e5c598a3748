package com.zenbedor.mod.list;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.Collection;

/**
 * 定义了资源列表管理模块(IListMgr)类。
 * 实现IListMgr接口的类可以使用该模块。
 */
public interface IListMgr extends IModuleBase{

	/**
	 * 得到指定类别的列表
	 * @param type[IN]：列表类别
	 * @return 返回列表对象
	 */
	public ComicList getList(ListType type);

	/**
	 * 得到小说列表
	 * @return 返回小说列表对象
	 */
	public NovelList getNovelList();

	/**
	 * 得到稿记列表
	 * @return 返回稿记列表对象
	 */
	public AnimList getAnimList();
	
	/**
	 * 得到视频列表
	 * @return 返回稿记列表对象
	 */
	public AnimList getAnimArrList();
	/**
	 * 得到最喜欢的音乐列表
	 * @return 返回最喜欢的音乐列表对象
	 */
	public MusicList getMusicList();
	
	/**
	 * 得到最喜欢的图片列表
	 * @return 返回最喜欢的图片列表
	 */
	public PicList getPicList();
	/**
	 * 向指定列表里添加一项对象
	 * @param listType[IN]：要添加的列表类别
	 * @param item[IN]：要添加的对象
	 * @return 返回添加到列表里以后的对象
	 */
	public ComicInfoBase addComic(ListType listType,ComicInfoBase item);

	/**
	 * 向指定列表里添加一组对象，只要有一项已在列表里存在就全部不添加
	 * @param listType[IN]：列表类别
	 * @param comincArray[IN]：对象数组
	 * @return 添加成功返回true
	 */
	public boolean addComic(ListType listType,Collection<ComicInfoBase> comincArray);

	
	/**
	 * 从指定列表里删除一个item
	 * @param listType[IN]：列表类别
	 * @param rid[IN]：要删除的项
	 * @return 返回true
	 */
	public boolean deleteComic(ListType listType,int rid);
	
	/**
	 * 从指定列表里删除多个item
	 * @param listType[IN]：列表类别
	 * @param ridArray[IN]：要删除的项的数组
	 * @return 删除成功返回true
	 */
	public boolean deleteComic(ListType listType,Collection<Integer> ridArray);
	
	/**
	 * 从小说列表里删除
	 * @param id[IN]：位置下标，从0开始
	 * @return 返回true
	 */
	public boolean deleteNovel(int id);
}
