/*
 * Opens a named SQLite database at schema version 2 for a given user id and offers two helpers.
 * readOneCol runs a query on a lazily opened readable handle and returns an int, and execSQL runs
 * a statement on a given database and reports whether it succeeded.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class MySQLiteOpenHelper extends SQLiteOpenHelper {

	String user_id = null;
	protected SQLiteDatabase r_db = null, w_db = null;
	protected Context context = null;
	final static int m_table_ver = 2;
	
	public MySQLiteOpenHelper(Context context, String user_id, String db_name) 
	{
		super(context, db_name, null, m_table_ver);
		this.user_id = user_id;
		this.context = context;
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	@Override
	public synchronized void close()
	{
		// Closes and forgets both cached handles, so the next readOneCol opens a fresh one.
		if( r_db != null )
			r_db.close();
		if( w_db != null )
			w_db.close();
		r_db = null;
		w_db = null;
		super.close();
	}
	
	protected int readOneCol( String query )
	{
		if( r_db == null )
			r_db = getReadableDatabase();
		// Returns the first column of the first row as an int, or -1 when the query gives no
		// cursor or no rows.
		int ret = -1;
		Cursor result = r_db.rawQuery(query, null);
		if( result != null ){
			if( result.getCount() < 1 )
				result.close();
			else
			{
				if( result.moveToFirst() )
					ret = result.getInt(0);
				result.close();
			}
		}
		return ret;
	}
	
	protected boolean execSQL( String query, SQLiteDatabase db )
	{
		try {
			Log.d("SQLite", query);
			db.execSQL(query);	
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
}
