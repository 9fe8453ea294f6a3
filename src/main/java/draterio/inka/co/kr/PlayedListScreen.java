package draterio.inka.co.kr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import code.inka.co.kr.CustomListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The contents played last, most recent first: the pseudo-folder CATE_IDX_PLAYED_LIST, whose index
 * file keeps that order.
 */
public class PlayedListScreen extends MyContentView
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		cate_info = new ItemCategory(ItemCategory.CATE_TYPE_PLAYEDLIST, ItemCategory.CATE_IDX_PLAYED_LIST, "",
				-1, 0, getString(R.string.last_played_list), "", "");
		m_nCateIdx = cate_info.idx;
		m_nCateType = cate_info.type;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refilled on every resume, so a content played from another tab shows at the top.
		UpdateList(true);
		// Runs after the refill, so row 0 is the latest content.
		continuePlay();
	}
	
	/**
	 * Plays the latest content when MainScreen's continue button asked for it.
	 */
	void continuePlay()
	{
		if(G.g_bContinuePlay){
			// Cleared before playing, so one button press plays once.
			G.g_bContinuePlay = false;
			ArrayList<Object> items = GetListDatas();
			// A first row whose idx is -1 is not played.
			if(!items.isEmpty() && ((ItemContent)items.get(0)).idx != -1)
				onItemClick(null, 0, items);
		}
	}
	
	/**
	 * Rows in the index file's order, most recent first.
	 */
	@Override
	public void OnSetListData(CustomListView view, ArrayList<Object> items)
	{
		int[] list_idx = G.readCateInfo(this, m_nCateIdx);
		// Reading stops at the first 0 entry.
		for(int i=0; i<list_idx.length && list_idx[i] != 0; i++){
			ItemContent item = findContent(list_idx[i]);
			// Contents missing from the folder DB are skipped. Unlike bookmarks, the index file is
			// not rewritten here.
			if(item != null)
				items.add(item);
		}
		makeEmptyItems(items);
	}
	
	/**
	 * The content of the folder DB with this idx, or null when it is gone.
	 */
	static ItemContent findContent(int idx)
	{
		for(Object obj : G.getMyFolderDB().contents){
			if(((ItemContent)obj).idx == idx)
				return (ItemContent)obj;
		}
		return null;
	}
	
	/**
	 * Makes a pseudo-folder's empty index file when there is none.
	 */
	static void makeIndexFile(Activity activity, int nCateIdx)
	{
		// An existing file is left as it is.
		if(!new File(G.getCatePath(activity, nCateIdx)).exists())
			G.writeCateInfo(activity, nCateIdx, new int[0]);
	}
	
	/**
	 * Makes the played list's index file when there is none.
	 */
	public static void init(Context context)
	{
		makeIndexFile((Activity)context, ItemCategory.CATE_IDX_PLAYED_LIST);
	}
	
	/**
	 * Moves a played content to the top of the played list.
	 */
	public static void setPlayedList(Context context, ItemContent item)
	{
		// An idx of 0 or below is not recorded; 0 would end the index file.
		if(item.idx <= 0)
			return;
		Activity activity = (Activity)context;
		// Deleting first keeps a single entry for each content.
		G.deleteCateInfo(activity, ItemCategory.CATE_IDX_PLAYED_LIST, item.idx);
		G.insertCateInfo(activity, ItemCategory.CATE_IDX_PLAYED_LIST, item.idx);
	}
}
