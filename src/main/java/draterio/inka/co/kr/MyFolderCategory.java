/*
 * Stores a per-user tree of folders in the SQLite table categoryTable and answers queries on it.
 * The open-helper callbacks build the table and seed one user-type root folder. onUpgrade drops
 * the table first, so existing rows are lost. Rows are filtered by the helper's user_id, and
 * parent_idx links a folder to its parent, with -1 marking a root. Reads use the inherited r_db
 * handle and writes use w_db, each opened where it is still null; strings are quoted through
 * sqlString before being spliced into SQL text.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

class MyFolderCategory extends MySQLiteOpenHelper
{
	/**
	 * Values of the type column; getCategoryAll, getCategorySub and getSecondLevelCategoryAll
	 * return only rows of these two types.
	 */
	static final int CATE_TYPE_DOWNLOAD = 0;
	static final int CATE_TYPE_USER = 1;
	
	public MyFolderCategory(Context context, String uid, String db_name) {
		super(context, uid, db_name);
	}
	
	/**
	 * Quotes a value as an SQL string literal and doubles embedded single quotes, e.g. O'Neil
	 * becomes 'O''Neil'; String.valueOf turns null into the text 'null'.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		onCreateCategory(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		onUpgradeCategory(db);
	}
	
	protected void onCreateCategory(SQLiteDatabase db)
	{
		String DB_CREATE_TABLE_CATEGORY 
		= "CREATE TABLE IF NOT EXISTS categoryTable ( "
		+ "idx INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "type INTEGER NOT NULL, "
		+ "parent_idx INTEGER, "
		+ "has_sub INTEGER NOT NULL, "
		+ "name TEXT NOT NULL, "
		+ "icon TEXT, "
		+ "introduce TEXT,"
		+ "user_id TEXT NOT NULL)";
		db.execSQL(DB_CREATE_TABLE_CATEGORY);
		
		ItemCategory userRoot = new ItemCategory(
				CATE_TYPE_USER,
				1, 
				"1", 
				-1, 
				0, 
				context.getString(R.string.user_folder), 
				"",
				"User Root Category");
		
		// The root is written with the db handed to onCreate, because calling getWritableDatabase
		// from inside onCreate fails as a recursive open.
		setCategory(userRoot, db);
	}
	
	protected void onUpgradeCategory(SQLiteDatabase db)
	{		
		// Dropping before recreating discards every folder, so only the freshly seeded root exists
		// afterwards.
		String DB_REMOVE_TABLE_CATEGORY = "drop table if exists categoryTable";
		db.execSQL(DB_REMOVE_TABLE_CATEGORY);		
		onCreateCategory(db);
	}
	
	/**
	 * Lists this user's folders whose parent is a root (parent_idx=-1), sorted by name. It first
	 * blanks user_id on user-type roots, so the join's b.user_id='' branch lets any user's
	 * subfolders match that shared root, while a download root still needs the same user_id as its
	 * child. Each row holds the child's columns followed by the parent's.
	 */
	public Cursor getSecondLevelCategoryAll()
	{
		if(null == r_db) {
			r_db = getReadableDatabase();
		}
		// The write handle is needed for the update below, even though the rest of the method only
		// reads.
		if(null == w_db) {
			w_db = getWritableDatabase();
		}
		// the user root category is shared by all users
		String SELECT_QUERY = 
			"update categoryTable set user_id=''" 
			+" where type="+CATE_TYPE_USER+" and parent_idx=-1";
		execSQL(SELECT_QUERY, w_db);
		
		SELECT_QUERY = 
			"select * from categoryTable a, categoryTable b"
			+" where a.parent_idx<>-1 and a.parent_idx=b.idx and b.parent_idx=-1"
			+" and ( a.user_id=b.user_id or b.user_id='' )"
			+" and a.user_id="
			+sqlString(user_id)+" "
		    +String.format(
				    "and ( a.type=%d or a.type=%d ) order by a.name", 
				    CATE_TYPE_DOWNLOAD, CATE_TYPE_USER);
		
		return r_db.rawQuery(SELECT_QUERY, null);
	}
	
	/**
	 * Only this user's root folders (parent_idx=-1), ordered by name.
	 */
	public Cursor getCategoryAll()
	{
		if(null == r_db) {
			r_db = getReadableDatabase();
		}
		
		String SELECT_QUERY = 
			"select * from categoryTable where user_id="
			+sqlString(user_id)+" "
		    +String.format(
		    "and ( type=%d or type=%d ) and parent_idx=-1 order by name", 
		    CATE_TYPE_DOWNLOAD, CATE_TYPE_USER);
		
		return r_db.rawQuery(SELECT_QUERY, null);
	}

	/**
	 * Direct children of item, matching item.idx against parent_idx; no other field of item is
	 * read.
	 */
	public Cursor getCategorySub(ItemCategory item)
	{
		if( null == r_db ) {
			r_db = getReadableDatabase();
		}

		String SELECT_QUERY = 
			"select * from categoryTable where user_id="
			+sqlString(user_id)+" "
		    +String.format(
		    "and ( type=%d or type=%d ) and parent_idx=%d order by name", 
		    CATE_TYPE_DOWNLOAD, CATE_TYPE_USER, item.idx);

		return r_db.rawQuery(SELECT_QUERY, null);	
	}

	/**
	 * True when this user has a folder with the same name anywhere in the tree, or with the same
	 * idx; a -1 from readOneCol is taken to mean no row.
	 */
	public boolean existCategory(ItemCategory item)
	{
		String SELECT_QUERY = 
			"select idx from categoryTable where user_id="
			+sqlString(user_id)+" "
		    +String.format(
		    "and ( name=%s or idx=%d )", 
		    sqlString(item.name), item.idx);
		    
		return readOneCol(SELECT_QUERY) == -1 ? false : true;
	}

	/**
	 * Inserts with this helper's user_id; item.idx is not written because the table assigns the
	 * next id. Returns execSQL's result.
	 */
	public boolean setCategory(ItemCategory item, SQLiteDatabase db)
	{
		String INSERT_QUERY 
		= String.format(
				"insert into categoryTable(type,parent_idx,has_sub,name,icon,introduce,user_id) values(%d,%d,%d,%s,%s,%s,%s)", 
				item.type,
				item.parent_idx,
				item.has_sub,
		        sqlString(item.name),
		        sqlString(item.icon),
		        sqlString(item.introduce),
		        sqlString(user_id));
		
		return execSQL(INSERT_QUERY, db);
	}
	
	public boolean setCategory(ItemCategory item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		return setCategory(item, w_db);
	}
	
	/**
	 * Rewrites every column except user_id for row item.idx; this update has no user filter.
	 */
	public boolean updateCategory(ItemCategory item)
	{
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		String UPDATE_QUERY 
		= String.format(
				"update categoryTable set type=%d,parent_idx=%d,has_sub=%d,name=%s,icon=%s,introduce=%s where idx=%d",
				item.type,
				item.parent_idx,
				item.has_sub,
				sqlString(item.name), 
				sqlString(item.icon), 
				sqlString(item.introduce),
				item.idx);
		
		return execSQL(UPDATE_QUERY, w_db);
	}
	
	/**
	 * Highest idx this user owns; AUTOINCREMENT never reuses ids, so this is the user's most
	 * recently inserted folder.
	 */
	public int getCategoryLastIdx()
	{
		String SELECT_QUERY 
			= "select idx from categoryTable where user_id="
			+sqlString(user_id)+" "
			+"order by idx desc limit 1";
		
		return readOneCol(SELECT_QUERY);
	}
	
	public int getCategoryType(int cate_idx)
	{
		String SELECT_QUERY 
			= String.format(
					"select type from categoryTable where user_id=%s and idx=%d order by idx limit 1", 
					sqlString(user_id), cate_idx);
		return readOneCol(SELECT_QUERY);
	}

	public int getCategoryIdx(String cate_name, int parent_idx) 
	{
		String SELECT_QUERY 
			= String.format(
					"select idx from categoryTable where user_id=%s and name=%s and parent_idx=%d", 
					sqlString(user_id), sqlString(cate_name), parent_idx);
		return readOneCol(SELECT_QUERY);
	}
	
	/**
	 * Returns the matching row or null; the cursor is closed on each branch.
	 */
	public ItemCategory getCategory(int cate_idx) 
	{ 
		ItemCategory ret = null;
		
		if(null == r_db) r_db = getReadableDatabase();
		
		String SELECT_QUERY 
		= String.format(
				"select * from categoryTable where user_id=%s and idx=%d", 
				sqlString(user_id), cate_idx);
		
		Cursor result = r_db.rawQuery(SELECT_QUERY, null);
		if ( result != null )
		{			
			if ( result.getCount() < 1 ) {
				result.close();
			}
			else if ( result.moveToFirst() ) {
				ret = new ItemCategory(result, false);
				result.close();
			}
			else {
				result.close();
			}
		}
		
		return ret;
	}

	public ItemCategory getCategory(String cate_name, int parent_idx) 
	{ 
		ItemCategory ret = null;
		
		if(null == r_db) r_db = getReadableDatabase();
		
		String SELECT_QUERY 
		= String.format(
				"select * from categoryTable where user_id=%s and name=%s and parent_idx=%d", 
				sqlString(user_id), sqlString(cate_name), parent_idx);
		
		Cursor result = r_db.rawQuery(SELECT_QUERY, null);
		if ( result != null )
		{			
			if ( result.getCount() < 1 ) {
				result.close();
			}
			else if ( result.moveToFirst() ) {
				ret = new ItemCategory(result, false);
				result.close();
			}
			else {
				result.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * The bookmark and played-list pseudo-folders are reported as deleted without touching the table.
	 */
	public boolean deleteCategory(ItemCategory item) {
		if ( item.type == ItemCategory.CATE_TYPE_BOOKMARK
			|| item.type == ItemCategory.CATE_TYPE_PLAYEDLIST
			)
			return true;
		
		return deleteCategory(item.idx);
	}
	
	/**
	 * Deletes the folder row and then each content row of this user whose current or original
	 * folder is cate_idx, in the contentTable that MyFolderContent creates. The content delete
	 * runs only if the folder delete succeeded.
	 */
	public boolean deleteCategory(int cate_idx)
	{
		boolean ret = true;
		
		if ( w_db == null ) {
			w_db = getWritableDatabase();
		}
		
		// built-in categories are never deleted
		if ( cate_idx == ItemCategory.CATE_IDX_PLAYED_LIST
			|| cate_idx == ItemCategory.CATE_IDX_BOOKMARK
			)
			return ret;
		
		String DELETE_CATE_QUERY 
		= String.format(
				"delete from categoryTable where user_id=%s and idx=%d", 
				sqlString(user_id), cate_idx);
		String DELETE_CONT_QUERY 
		= String.format(
				"delete from contentTable where user_id=%s and ( cate_idx=%d or org_cate_idx=%d)", 
				sqlString(user_id), cate_idx, cate_idx);
		ret = execSQL(DELETE_CATE_QUERY, w_db);
		if ( ret ) {
			ret = execSQL(DELETE_CONT_QUERY, w_db);
		}
		
		return ret;
	}
}
