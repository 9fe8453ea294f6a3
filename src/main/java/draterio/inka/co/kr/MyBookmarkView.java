package draterio.inka.co.kr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import code.inka.co.kr.CustomListView;

import java.util.ArrayList;

/**
 * Bookmarked contents, newest first: the pseudo-folder CATE_IDX_BOOKMARK lists the contents and
 * CATE_IDX_BOOKMARK_TIME, row for row, the time of each bookmark in milliseconds.
 */
public class MyBookmarkView extends MyContentView
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so this pseudo-folder is in place while the base screen sets
		// itself up.
		cate_info = new ItemCategory(ItemCategory.CATE_TYPE_BOOKMARK, ItemCategory.CATE_IDX_BOOKMARK, "",
				-1, 0, getString(R.string.book_mark), "", "");
		m_nCateIdx = cate_info.idx;
		m_nCateType = cate_info.type;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Rows in bookmark order; bookmarks whose content is gone are dropped from both index files so
	 * rows and times stay aligned.
	 */
	@Override
	public void OnSetListData(CustomListView view, ArrayList<Object> items)
	{
		int[] list_idx = G.readCateInfo(this, ItemCategory.CATE_IDX_BOOKMARK);
		int[] times = G.readCateInfo(this, ItemCategory.CATE_IDX_BOOKMARK_TIME);
		// Same length as the files read. Entries past n stay 0, which ends the rewritten index:
		// for example [5, 9, 7] with 9 gone becomes [5, 7, 0].
		int[] kept_idx = new int[list_idx.length];
		int[] kept_times = new int[times.length];
		int n = 0;
		boolean dropped = false;
		// Reading stops at the first 0. times must have an entry for each index before it.
		for(int i=0; i<list_idx.length && list_idx[i] != 0; i++){
			ItemContent item = PlayedListScreen.findContent(list_idx[i]);
			if(item == null){
				dropped = true;
				continue;
			}
			items.add(item);
			kept_idx[n] = list_idx[i];
			kept_times[n++] = times[i];
		}
		// The files are rewritten only when a bookmark was dropped.
		if(dropped){
			G.writeCateInfo(this, ItemCategory.CATE_IDX_BOOKMARK, kept_idx);
			G.writeCateInfo(this, ItemCategory.CATE_IDX_BOOKMARK_TIME, kept_times);
		}
		makeEmptyItems(items);
	}
	
	/**
	 * Makes the bookmark index files when there are none.
	 */
	public static void init(Context context)
	{
		PlayedListScreen.makeIndexFile((Activity)context, ItemCategory.CATE_IDX_BOOKMARK);
		PlayedListScreen.makeIndexFile((Activity)context, ItemCategory.CATE_IDX_BOOKMARK_TIME);
	}
	
	/**
	 * Bookmarks a content at its playing time; 0 is kept as 1 ms, since 0 ends an index file.
	 */
	public static void setBookmark(Context context, ItemContent item)
	{
		if(item.idx <= 0)
			return;
		Activity activity = (Activity)context;
		G.insertCateInfo(activity, ItemCategory.CATE_IDX_BOOKMARK, item.idx);
		// Math.max(..., 1) turns a 0 ms time into 1 ms.
		G.insertCateInfo(activity, ItemCategory.CATE_IDX_BOOKMARK_TIME, Math.max(item.playing_time, 1));
	}
	
	/**
	 * The time of the bookmark shown in a row, in milliseconds.
	 */
	public static int getBookmarkTimeByIndex(int index)
	{
		int[] times = G.readCateInfo(G.getAppMainActivity(), ItemCategory.CATE_IDX_BOOKMARK_TIME);
		// An index outside the file gives 0.
		return (index >= 0 && index < times.length) ? times[index] : 0;
	}
}
