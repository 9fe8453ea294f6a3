/*
 * Adds the contentTable of media entries on top of the folder table, with the queries and writes
 * over it. onCreate and onUpgrade run the folder-table steps first and then create, or drop and
 * recreate, contentTable, so an upgrade empties both tables. Each entry names its folder in
 * cate_idx and an earlier folder in org_cate_idx. Most reads and the insert are scoped to the
 * helper's user_id, and several joins reach categoryTable through these columns.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class MyFolderContent extends MyFolderCategory
{
	public MyFolderContent(Context context, String uid, String db_name) {
		super(context, uid, db_name);
	}
	
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		onCreateContent(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		onUpgradeContent(db);		
	}

	protected void onCreateContent(SQLiteDatabase db)
    {  
		// reg_date takes the insert time from SQLite, because no insert here names that column.
		String DB_CREATE_TABLE_CONTENT 
		= "CREATE TABLE IF NOT EXISTS contentTable ( "
		+ "idx INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "org_idx INTEGER, "
		+ "cate_idx INTEGER NOT NULL, "
		+ "org_cate_idx INTEGER,"
		+ "name TEXT NOT NULL, "
		+ "path TEXT NOT NULL, "
		+ "size INTEGER NOT NULL, "
		+ "duration INTEGER, "
		+ "start_time INTEGER, "
		+ "end_time INTEGER, "
		+ "playing_time INTEGER, "
		+ "reg_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
		+ "user_id TEXT NOT NULL,"
		+ "lms INTEGER,"
		+ "bookmark INTEGER)";
		db.execSQL(DB_CREATE_TABLE_CONTENT);
    }
	
	protected void onUpgradeContent(SQLiteDatabase db)
    {		 
		 String DB_REMOVE_TABLE_CONTENT = "drop table if exists contentTable";
		 db.execSQL(DB_REMOVE_TABLE_CONTENT);
		 onCreateContent(db);
    }	
	
	public Cursor getContentAll()
	{
		if(null == r_db) 
			r_db = getReadableDatabase();
			
		// All of this user's entries, grouped by folder and then sorted by name.
		String SELECT_QUERY 
		= "select * from contentTable where user_id = "+sqlString(user_id)+" order by cate_idx, name";
		
		return r_db.rawQuery(SELECT_QUERY, null);
	}
	
	public Cursor getContentOnlyPath(ItemCategory item)
	{
		if(null == r_db) 
			r_db = getReadableDatabase();	
		
		String SELECT_QUERY 
		= String.format("select path from contentTable where user_id=%s and cate_idx=%d", sqlString(user_id),item.idx);
		
		return r_db.rawQuery(SELECT_QUERY, null);
	}
	
	/**
	 * Default order is by folder, with the newest registration first inside each folder.
	 */
	public Cursor getContent(String[] args,String[] values) 
	{ 		
		return getContent(args, values, new String[]{"cate_idx","reg_date desc"});
	}
	
	/**
	 * Builds an AND filter from parallel arrays, always starting with this user's id, and returns
	 * null without querying when either array is null or their lengths differ. Names and values
	 * are inserted verbatim, so each value must already be an SQL literal; getContent(int,String)
	 * passes sqlString output for this reason.
	 */
	public Cursor getContent(String[] args,String[] values, String[] orderBy) 
	{ 
		Cursor ret = null;
		
		if(null == r_db) 
			r_db = getReadableDatabase();
		
		if( ( args == null )
		  || ( values == null )
		  || ( args.length != values.length ) )
		{
			return ret;			
		}
		
		String WHERE = "where user_id="+sqlString(user_id)+" ";
		int len = args.length;
		String ORDERBY = "";
		// Entries are joined with commas, e.g. {cate_idx, reg_date desc} gives " order by
		// cate_idx,reg_date desc"; a null orderBy gives no ordering.
		if(null != orderBy) {
			int o_len = orderBy.length;
			for(int i=0; i<o_len; i++) {
				if(0 == i) {
					ORDERBY = " order by "+orderBy[i];
				} else {
					ORDERBY += ","+orderBy[i];
				}
			}
		}
		
		// Example: args {cate_idx, path} with values {3, 'a.mp4'} append " and cate_idx=3 and
		// path='a.mp4'"; empty arrays leave only the user filter.
		for ( int i = 0; i < len; i++ )
		{			
			WHERE += String.format( " and %s=%s", args[i], values[i] );
		}		
				
		String SELECT_QUERY 
		= "select * from contentTable " + WHERE+ORDERBY;
		
		ret = r_db.rawQuery(SELECT_QUERY, null);

		return ret;
	}

	public int getContentIdx(int cate_idx, String content) 
	{
		String SELECT_QUERY 
			= String.format(
					"select idx from contentTable where user_id=%s and cate_idx=%d and path=%s", 
					sqlString(user_id), cate_idx, sqlString(content));
				
		return readOneCol(SELECT_QUERY);
	}
	
	/**
	 * Returns the first matching entry or null. The path is quoted here because getContent splices
	 * values in raw.
	 */
	public ItemContent getContent(int cate_idx, String content) 
	{
		Cursor result = getContent(
				new String[]{"cate_idx","path"}, 
				new String[]{String.format( "%d",cate_idx),sqlString(content)});
		
		if ( result != null )
		{			
			if ( result.moveToFirst() ) {
				ItemContent ret = new ItemContent(result);
				result.close();
				return ret;
			}
			else {
				result.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Looks up the folder named by the entry's org_cate_idx, with no user filter; returns null
	 * when no such row exists.
	 */
	public ItemCategory getCategory(ItemContent item)
	{
		if(r_db == null) r_db = getReadableDatabase();
		
		ItemCategory ret = null;
		String SELECT_QUERY = "select * from categoryTable where idx="+item.org_cate_idx;
		Cursor cursor = r_db.rawQuery(SELECT_QUERY, null);
		if ( cursor != null )
		{
			if(cursor.moveToFirst()) {
				ret = new ItemCategory(cursor,false);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Icon text of the folder the entry currently sits in (cate_idx); null when no joined row
	 * exists.
	 */
	public String getContentIcon(ItemContent item)
	{
		if(r_db == null) r_db = getReadableDatabase();
		
		String ret = null;
		String SELECT_QUERY 
			= "select a.icon from categoryTable a, contentTable b"
			+" where a.idx=b.cate_idx"
			+" and b.idx="+item.idx;
		Cursor cursor = r_db.rawQuery(SELECT_QUERY, null);
		if ( cursor != null )
		{
			if(cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * This user's entries in download-type folders (type 0 is CATE_TYPE_DOWNLOAD); each row holds
	 * the content columns followed by the folder columns.
	 */
	public Cursor getDownloadContentAll()
	{
		if(null == r_db) 
			r_db = getReadableDatabase();
			
		String SELECT_QUERY 
		= "select * from contentTable cont, categoryTable cate" 
		+" where cate.idx=cont.cate_idx and cate.type=0"
		+" and cont.user_id = "+sqlString(user_id)
		+" order by cont.cate_idx, cont.name";
		
		return r_db.rawQuery(SELECT_QUERY, null);
	}
	
	/**
	 * On a successful insert, item.idx is filled by looking the row up again by cate_idx and path.
	 * If the insert fails, idx is left unchanged.
	 */
	public boolean setContent(ItemContent item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String INSERT_QUERY 
		= String.format(
				"insert into contentTable(org_idx,cate_idx,org_cate_idx,name,path,size,duration,start_time,end_time,playing_time,user_id,lms,bookmark) values"
				+"(%d,%d,%d,%s,%s,%d,%d,%d,%d,%d,%s,%d,%d)", 
				item.org_idx,
				item.cate_idx,
				item.org_cate_idx,
		        sqlString(item.name),
		        sqlString(item.path),
		        item.size,
		        item.duration,
		        item.start_time,
		        item.end_time,
		        item.playing_time,
		        sqlString(user_id),
		        item.lms,
		        item.bookmark);
		
		if(execSQL(INSERT_QUERY, w_db)) {
			item.idx = getContentIdx(item.cate_idx,item.path);
			return true;
		}
		return false;
	}

	/**
	 * Removes entries whose current or original folder is cate_idx, for every user, since no
	 * user_id condition is applied.
	 */
	public boolean clearContent(int cate_idx)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String DELETE_QUERY 
		= String.format(
				"delete from contentTable where cate_idx=%d or org_cate_idx=%d", 
				cate_idx,cate_idx);
		
		return execSQL(DELETE_QUERY, w_db);
	}

	public boolean deleteContent(int content_idx)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String DELETE_QUERY 
		= String.format(
				"delete from contentTable where idx=%d", 
				content_idx);
		
		return execSQL(DELETE_QUERY, w_db);
	}

	/**
	 * Rewrites every stored field except user_id and reg_date for row item.idx.
	 */
	public boolean updateContent(ItemContent item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String UPDATE_QUERY 
		= String.format(
				"update contentTable set org_idx=%d,cate_idx=%d,org_cate_idx=%d,name=%s,path=%s,size=%d,duration=%d,start_time=%d,end_time=%d,playing_time=%d,lms=%d,bookmark=%d where idx=%d",
				item.org_idx,
				item.cate_idx,
				item.org_cate_idx,
				sqlString(item.name), 
				sqlString(item.path),
				item.size,
				item.duration,
				item.start_time,
				item.end_time,
				item.playing_time,
				item.lms,
				item.bookmark,
				item.idx);
		
		return execSQL(UPDATE_QUERY, w_db);
	}
	
	/**
	 * Writes only the playback fields, lms and bookmark; name, path and folder stay unchanged. The
	 * query is also logged at debug level.
	 */
	public boolean updateContentTime(ItemContent item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String UPDATE_QUERY 
		= String.format(
				"update contentTable set duration=%d,start_time=%d,end_time=%d,playing_time=%d,lms=%d,bookmark=%d where idx=%d",
				item.duration,
				item.start_time, 
				item.end_time,
				item.playing_time, 
				item.lms,
				item.bookmark,
				item.idx);
		
		Log.d("DEBUG",UPDATE_QUERY);
	
		return execSQL(UPDATE_QUERY, w_db);		
	}
	
	public boolean updateContentLms(ItemContent item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String UPDATE_QUERY 
		= String.format(
				"update contentTable set lms=%d where idx=%d",
				item.lms,
				item.idx);
		
		Log.d("DEBUG",UPDATE_QUERY);
	
		return execSQL(UPDATE_QUERY, w_db);		
	}
}
