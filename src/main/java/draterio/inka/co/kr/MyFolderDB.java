/*
 * Keeps in-memory copies of the current user's content rows and second-level folders next to the
 * database. init loads both lists once, guarded by bInit; reinit clears them and loads again, and
 * resetUserID switches user_id before doing so. The overridden update and delete methods change
 * the cached entry with the matching idx first and then pass the call on to the database layer.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MyFolderDB extends MyFolderContent
{
	/**
	 * These lists hold ItemCategory and ItemContent objects despite the Object element type; the
	 * methods below cast them back.
	 */
	public ArrayList<Object> categorys = new ArrayList<Object>();
	public ArrayList<Object> contents = new ArrayList<Object>();
	/**
	 * True once init has filled the lists; reinit resets it.
	 */
	private boolean bInit = false;
	
	public MyFolderDB(Context context, String uid, String db_name) {
		super(context, uid, db_name);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}
	
	public void resetUserID(String uid)
	{
		// user_id must change before reinit, because every query it triggers filters by user_id.
		this.user_id = uid;
		reinit();
	}
	
	public void reinit()
	{		
		categorys.clear();
		contents.clear();
		bInit = false;
		init();
	}
	
	public void init()
	{		
		if(!bInit)
		{
			Cursor listData = getContentAll();
			
			if ( listData != null ) {
				if ( listData.moveToFirst() ) {
					do {
						contents.add(new ItemContent(listData));
					}while(listData.moveToNext());
				}
				listData.close();
			}
			
			// Only second-level folders from getSecondLevelCategoryAll are cached; root folders are never
			// added to categorys.
			listData = getSecondLevelCategoryAll();
			
			if ( listData != null ) {
				if ( listData.moveToFirst() ) {
					do {
						categorys.add(new ItemCategory(listData,true));
					}while(listData.moveToNext());
				}
				listData.close();
			}
			
			bInit = true;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public boolean updateContent(ItemContent _item) {
		// Copies the new values onto the first cached entry with the same idx. The database update
		// runs whether or not such an entry was found.
		for(Object c : contents)
		{
			ItemContent item = (ItemContent)c;
			if(item.idx != _item.idx) 
				continue;
			
			item.org_idx = _item.org_idx;
			item.cate_idx = _item.cate_idx;
			item.org_cate_idx = _item.org_cate_idx;
			item.name = _item.name;
			item.path = _item.path;
			item.duration = _item.duration;
			item.start_time = _item.start_time;
			item.end_time = _item.end_time;
			item.playing_time = _item.playing_time;
			item.size = _item.size;
			item.lms = _item.lms;
			break;
		}
		return super.updateContent(_item);
	}
	
	@Override
	public boolean updateContentTime(ItemContent _item) {
		for(Object c : contents)
		{
			ItemContent item = (ItemContent)c;
			if(item.idx != _item.idx) 
				continue;
			
			item.duration = _item.duration;
			item.start_time = _item.start_time;
			item.end_time = _item.end_time;
			item.playing_time = _item.playing_time;
			item.lms = _item.lms;
			item.bookmark = _item.bookmark;
			break;
		}
		return super.updateContentTime(_item);
	}
	
	@Override
	public boolean updateContentLms(ItemContent _item) {
		for(Object c : contents)
		{
			ItemContent item = (ItemContent)c;
			if(item.idx != _item.idx) 
				continue;
			item.lms = _item.lms;
			break;
		}
		return super.updateContentLms(_item);
	}
	
	@Override
	public boolean deleteContent(int content_idx) {
		for(Object c : contents)
		{
			ItemContent item = (ItemContent)c;
			if(item.idx == content_idx)
			{
				// Breaking right after remove stops the for-each iterator from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				contents.remove(c);
				break;
			}
		}
		return super.deleteContent(content_idx);
	}
	
}
