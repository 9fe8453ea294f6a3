/*
 * A plain content record, built either from explicit values or from a database row read by column
 * position.
 */
package draterio.inka.co.kr;

import android.database.Cursor;

public class ItemContent implements Cloneable{
	public int idx = -1;
	public int org_idx = -1;
	public int cate_idx = -1;
	public int org_cate_idx = -1;
	public String name = "";
	public String path = "";
	public int duration = 0;
	public int start_time = 0;
	/**
	 * These defaults remain for the no-arg constructor, and the value constructor leaves idx,
	 * reg_date, icon, lms and bookmark at them.
	 */
	public int end_time = -1;
	public int playing_time = 0;
	public String reg_date = "";
	public String icon = "";
	public int size = 0;
	public int lms = 0;
	public int bookmark = 0;
	
	public ItemContent()
	{
		
	}
	public ItemContent(int org_idx, int cate_idx, int org_cate_idx, String name, String path, int size, 
			int duration, int start_time, int end_time, int playing_time)
	{
		this.org_idx 		= org_idx;									// org_idx는 각각의 content 고유 값!
		this.cate_idx 		= cate_idx;
		this.org_cate_idx   = org_cate_idx;
		this.name 			= name;
		this.path			= path;
		this.duration 		= duration;
		this.start_time 	= start_time;
		this.end_time 		= end_time;
		this.playing_time 	= playing_time;
		this.size 			= size;
	}
	
	/**
	 * Reads columns by position: indexes 0 to 11 fill twelve fields, index 12 is skipped, and lms
	 * and bookmark come from 13 and 14. icon is not read and keeps "", so the query must select
	 * columns in exactly this order.
	 */
	public ItemContent(Cursor c)
	{			
		int i = 0;
		this.idx = c.getInt(i++);			
		this.org_idx = c.getInt(i++);
		this.cate_idx = c.getInt(i++);
		this.org_cate_idx = c.getInt(i++);
		
		this.name = c.getString(i++);
		this.path = c.getString(i++);
		this.size = c.getInt(i++);
		this.duration = c.getInt(i++);
		
		this.start_time = c.getInt(i++);
		this.end_time = c.getInt(i++);
		this.playing_time = c.getInt(i++);
		this.reg_date = c.getString(i++);
		i++;	// 다음 컬럼은 읽지 않고 건너뛴다
		
		this.lms = c.getInt(i++);
		this.bookmark = c.getInt(i++);
	}

	
	
}
