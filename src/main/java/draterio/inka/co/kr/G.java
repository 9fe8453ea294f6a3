/*
 * Holds app-wide static state and helpers that the activities share: a lazily built HTTP client,
 * login and user-ID settings, option-menu enable flags kept in preferences, and a dialog flow. In
 * that flow, showDialog stores the title and message in static fields, and setAlert or
 * setAlertYesNo read them back when the activity builds the dialog. setBasePath sets
 * g_bUseExternalMemoryArea, and that flag picks which of the two MyFolderDB instances
 * getMyFolderDB returns and which directory the cate files and images use. setAppMainActivity must
 * be called before getMyFolderDB or releaseMyFolderDB, since both use g_appMainAct as their
 * context. Category contents are stored as comma-separated index lists in cate/<n>.cti files,
 * which insertCateInfo and deleteCateInfo read and rewrite whole.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;


import com.privofen.ncg.player.Ncg2Agent;
import com.privofen.ncg.player.Ncg2PlayerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class G
{

	/**
	 * Dialog IDs are stored in m_nDialogID so the caller's click listener can tell which action
	 * the shown dialog confirms; they are separate from the DLG_TYPE_ values passed to
	 * Activity.showDialog.
	 */
	public static final int DLG_ID_DELETE = 1;						// for user folder contents delete or category delete ID
	public static final int DLG_ID_DELETE_ALL = 2;				// for user folder delete ID
	public static final int DLG_ID_SET_CLASS = 3;
	public static final int DLG_ID_ADD_BOOKMARK = 4;			// add bookmark confirm dialog need for reuse param

	/**
	 * Dialog type IDs passed to Activity.showDialog; checkAlertDialog builds only
	 * DLG_TYPE_ALERT_OK and DLG_TYPE_ALERT_YES_NO.
	 */
	public static final int DLG_TYPE_FOLDER_NAME = 100;		// folder create name input dialog
	public static final int DLG_TYPE_ALERT_OK = 101;			// only message alert
	public static final int DLG_TYPE_ALERT_YES_NO = 102;	// Yes No message alert or delete confirm

	/**
	 * Set by showDialog and read back after the dialog is shown; only one dialog's parameters are
	 * held at a time, so a second showDialog overwrites the first.
	 */
	public static int m_nDialogID = -1;										// prepare dialog return param for dialog result
	public static String m_strDialogTitle = null;					// free parameter for dialog
	public static String m_strDialogMessage = null;				// free parameter for dialog

	public static final String ACQ_URL = "http://license.example/license_manager3.asp";

	/**
	 * Cached login flag; when it is true, isLogged skips the stored-credential check.
	 */
	public static boolean m_bLogged = false;
	/**
	 * Built by the first getHttpClient call and returned by every later one.
	 */
	public static HttpClient mHttpClient = null;

	public static Uri m_uriMISPResult = null; 

	/**
	 * Only the latest progress dialog is tracked; a second show replaces the reference, so
	 * hideProgressDialog dismisses only that one.
	 */
	static ProgressDialog g_progressDlg = null;
	
	public static boolean g_bContinuePlay = false;
	public static boolean g_bGotoMyFolder = false;	
	
	// 메인 액티비티 핸들값 저장
	public static Activity g_appMainAct = null;
	
	// myFolderDBi: 내장 저장소용 DB, myFolderDBo: 외장 저장소 사용 시의 DB
	public static MyFolderDB g_myFolderDBi = null;
	public static MyFolderDB g_myFolderDBo = null;
	
	/**
	 * Set by setBasePath from external-storage availability; selects the external DB and the
	 * external files directory for cate data and images.
	 */
	public static boolean g_bUseExternalMemoryArea = true;


	/**
	 * The context argument is not used; the agent comes from the factory's shared instance, which
	 * is why release() can pass null.
	 */
	public static final Ncg2Agent getNcgAgent(Context context) 
	{
		return Ncg2PlayerFactory.getNcgAgentInstance();
	}

	public static final void release()
	{
		getNcgAgent(null).release();
		
	}
	
	//http 연결관련한 초기화
	public static final HttpClient getHttpClient()
	{
        // The first call builds the client and later calls return the same instance.
        if ( mHttpClient == null )
        {
        	final SchemeRegistry supportedSchemes = new SchemeRegistry();
        	
        	// Register the "http" protocol scheme, it is required
        	// by the default operator to look up socket factories.
        	final SocketFactory sf = PlainSocketFactory.getSocketFactory();
        	supportedSchemes.register(new Scheme("http", sf, 80));
        	// https uses the library's default SSL socket factory on port 443.
        	supportedSchemes.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));
        	
        	// Connection limits of 30 total and 30 per route go into the params shared by the
        	// manager and the client.
        	final HttpParams params = new BasicHttpParams();
        	// Increase max total connection to 30
        	ConnManagerParams.setMaxTotalConnections(params,30);
        	// Increase default max connection per route
        	ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
        	ConnManagerParams.setMaxConnectionsPerRoute(params,connPerRoute);

        	// Turns off the Expect: 100-continue handshake so request bodies go out at once, and
        	// fixes the protocol at HTTP/1.1.
        	HttpProtocolParams.setUseExpectContinue(params,false);
        	HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);

        	// SingleClientConnManager manages one connection at a time for this client.
        	ClientConnectionManager	cm = new SingleClientConnManager(params, supportedSchemes);
        	
        	mHttpClient	= new DefaultHttpClient(cm, params);
        }  

        return mHttpClient;
    };
    
	/**
	 * Returns true at once if setLogged(true) was called. Otherwise it only checks that the stored
	 * LoginID and LoginPWD both have at least 4 characters; for example, an ID of "abc" gives
	 * false. No server is contacted.
	 */
	static final boolean isLogged(Context context )
	{
		if ( m_bLogged)
			return true;
		else
		{
			boolean bReturn = true;
			String [] LP =
				Util.getSettingValue(context, new String[]{"LoginID","LoginPWD"} );
			// The loop body runs once, and break serves as an early exit at the first failed
			// check.
			for(;;)
			{
				if ( LP[0].length() < 4 )
				{
					bReturn = false;
					break;
				}
				if ( LP[1].length() < 4 )
				{
					bReturn = false;
					break;
				}
				break;
			}
			return bReturn;
		}
	}

	static final void setLogged(boolean isLogged)
	{
		m_bLogged = isLogged;
	}

	/**
	 * Reads from the preferences file named by ncg_prefs_name and falls back to "Demo" when no
	 * user is stored.
	 */
	static final String getUserID(Context context)
	{		
		SharedPreferences lastLocIn = context.getSharedPreferences(
				context.getString(R.string.ncg_prefs_name), Context.MODE_PRIVATE);
		return lastLocIn.getString(context.getString(R.string.ncg_user), "Demo");
	}

	/**
	 * Commits the new ID synchronously, then points any already-open folder DBs at it so later
	 * queries use the new user.
	 */
	static final void setUserID(Context context, String user_id)
	{
		SharedPreferences lastLocIn =  context.getSharedPreferences(
				context.getString(R.string.ncg_prefs_name), Context.MODE_PRIVATE );
		
		SharedPreferences.Editor editor = lastLocIn.edit();
		editor.putString(context.getString(R.string.ncg_user), user_id);
		editor.commit();
		resetMyFolderDB(user_id);
	}
	
	/**
	 * 옵션 메뉴 활성/비활성 필요시
	 * @param nOption 
	 * {
	 * 	menuIndex1	Enable(1)/Disable(0),
	 * 	menuIndex2	Enable(1)/Disable(0),
	 * 	menuIndex3	Enable(1)/Disable(0)
	 * }
	 * @param context
	 */
	public static final void changeOptionMenuEnable( int[] nOption, Context context )
	{
		// Each entry i is saved as opMenu<i>Enable, with the count in opMenuNum. For example,
		// {1,0,1} stores opMenu0Enable=1, opMenu1Enable=0, opMenu2Enable=1 and opMenuNum=3. Keys
		// left over from a longer earlier call stay in the file but are ignored, because only
		// opMenuNum entries are read back.
		int nLength	= nOption.length;
		
		SharedPreferences pref = context.getSharedPreferences( "optionMenuEnable", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		for( int i=0; i<nLength; i++ )
		{
			editor.putInt( String.format("opMenu%dEnable", i ), nOption[i] );
		}
		
		editor.putInt( "opMenuNum", nLength );
		editor.commit();
	}
	
	/**
	 * changeOptionMenuEnable 수정하면 실제 화면에 적용하는 method
	 * @param menu
	 * @param context
	 */
	public static final void setOptionMenuEnable( Menu menu, Context context )
	{
		SharedPreferences pref = context.getSharedPreferences( "optionMenuEnable", Context.MODE_PRIVATE );
		int nNum = pref.getInt( "opMenuNum", 0 );
		// If the menu has fewer items than were stored, nothing changes; items past the stored
		// count keep their state, and a missing flag reads as 0, meaning disabled.
		if( menu.size() < nNum )	return;
		
		for( int i=0; i<nNum; i++ )
		{
			menu.getItem(i).setEnabled( pref.getInt( String.format("opMenu%dEnable", i ), 0 ) == 1 );
		}
	}
	
	/**
	 * 메시지 다이얼로그 생성	
	 * @param nID
	 * @param title
	 * @param message
	 * @param dlg_type
	 * @param act
	 */
	public static final void showDialog(int nID, String title, String message, int dlg_type, Activity act){
		// Stores the parameters first, because Activity.showDialog calls onCreateDialog, which
		// reads them through setAlert or setAlertYesNo.
		m_nDialogID = nID;
		m_strDialogTitle = title;
		m_strDialogMessage = message;
		// removeDialog drops the cached dialog for this type, so onCreateDialog runs again and
		// picks up the new title and message.
		act.removeDialog(dlg_type);
		act.showDialog(dlg_type);
	}

	/**
	 * dialog alert 초기화 다음단계의 dialog type 기본으로 넘겨준다.
	 * @param builder
	 * @param listener
	 * @return
	 */
	public static final Dialog setAlert(AlertDialog.Builder builder, DialogInterface.OnClickListener listener )
	{
		// Uses the title and message last stored by showDialog.
		builder.setTitle(m_strDialogTitle);
		builder.setMessage(m_strDialogMessage);
		builder.setPositiveButton(R.string.ok, listener);
		return builder.create();
	}

	/**
	 * dialog alert 초기화 다음단계의 dialog type 기본으로 넘겨준다.
	 * @param builder
	 * @param listener
	 * @return
	 */
	public static final Dialog setAlertYesNo(AlertDialog.Builder builder, DialogInterface.OnClickListener listener )
	{
		// Uses R.string.cancel as the negative button label.
		return setAlertYesNo(builder,listener, R.string.cancel);
	}

	/**
	 * dialog alert 초기화 다음단계의 dialog type 기본으로 넘겨준다.
	 * @param builder
	 * @param listener
	 * @return
	 */
	public static final Dialog setAlertYesNo(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, int negativeRes )
	{
		builder.setTitle(m_strDialogTitle);
		builder.setMessage(m_strDialogMessage);
		builder.setPositiveButton(R.string.ok, listener);
		// One listener handles both buttons and tells them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setNegativeButton(negativeRes, listener);
		return builder.create();
	}

	/**
	 * dialog type enum
	 * @param id
	 * @param builder
	 * @param listener
	 * @return
	 */
		public static final Dialog checkAlertDialog(int id, AlertDialog.Builder builder, DialogInterface.OnClickListener listener)
		{
			return checkAlertDialog(id, builder, listener, R.string.cancel);
		}
		
		/**
		 * DLG_TYPE_ALERT_OK gives an OK-only alert and DLG_TYPE_ALERT_YES_NO gives an OK/negative
		 * alert; any other type returns null, leaving the caller to build that dialog itself.
		 */
		public static final Dialog checkAlertDialog(int id, AlertDialog.Builder builder, DialogInterface.OnClickListener listener, int negativeRes)
		{
			return (id == G.DLG_TYPE_ALERT_OK) ? G.setAlert(builder, listener)
			: (id == G.DLG_TYPE_ALERT_YES_NO) ? G.setAlertYesNo(builder,listener, negativeRes)
			:null;
		}
		
	/**
	 * An empty stored basePath means none has been chosen yet, so setBasePath picks and stores one
	 * and it is read back. When a path is already stored, g_bUseExternalMemoryArea is not updated
	 * here and keeps its current value.
	 */
	public static final String getBasePath(Context context)
	{
		String sp = Util.getSettingValue(context,"basePath","");
		if ( sp.equals("") )
		{
			setBasePath( context );
			sp = Util.getSettingValue(context, "basePath", Util.getExternalPath()+"/"+context.getPackageName()+"/files");
		}
		return sp;
	}
	
	public static final String getFilePath( Context context )
	{
		return Util.getFilePath(context);
	}
	
	/**
	 * Picks <external>/<package>/files when external storage is available, otherwise the internal
	 * files path, and records the choice in g_bUseExternalMemoryArea.
	 */
	public static final void setBasePath(Context context)
	{
		boolean bExternalStorageAvailable = Util.isExternalStorageAvailable();
		if( bExternalStorageAvailable )
		{
			G.setBasePath( context, Util.getExternalPath()+"/"+context.getPackageName()+"/files" );
			G.g_bUseExternalMemoryArea = true;
		}
		else
		{
			G.setBasePath( context, getFilePath(context) );
			G.g_bUseExternalMemoryArea = false;
		}
	}
	
	public static final void setBasePath(Context context, String p)
	{
		Util.setSettingValue(context, "basePath", p);
	}

	public static final void showProgressDialog(Context context, String message)
	{
		showProgressDialog(context, "", message );
	}

	public static final void showProgressDialog(Context context, String title, String message)
	{
		// The last argument true makes the progress dialog indeterminate.
		g_progressDlg = ProgressDialog.show(context, title, message, true);
	}

	public static final void hideProgressDialog()
	{
		if ( g_progressDlg != null )
		{
			g_progressDlg.dismiss();
		}
		// Nulled so that a repeated hide does nothing.
		g_progressDlg = null;
	}
	
	public static final void setAppMainActivity(Activity mact)
	{
		g_appMainAct = mact;
	}
	
	public static final Activity getAppMainActivity()
	{
		return g_appMainAct; 
	}
	
	/**
	 * On first use it opens both databases for the current user ID, with g_appMainAct as context.
	 * It returns the external-area DB when g_bUseExternalMemoryArea is set and the internal one
	 * otherwise.
	 */
	public static final MyFolderDB getMyFolderDB()
	{
		if( g_myFolderDBi == null )
		{
			g_myFolderDBi = new MyFolderDB( g_appMainAct, getUserID(g_appMainAct), "myFolderDBi" );
			g_myFolderDBi.init();
		}
		
		if( g_myFolderDBo == null )
		{
			try
			{
				// Target is the app's internal databases directory.
				String strDesAbsPath = String.format( "/data/data/%s/databases/myFolderDBo", g_appMainAct.getPackageName() );

				File ifile = new File( strDesAbsPath );
				
				// 내장 databases 에 myFolderDBo 파일이 없으면 외장의 파일을 복사해 온다
				if( ifile.exists() == false )
				{
					String strSrcAbsPath = String.format( Util.getExternalPath()+"/%s/files/myFolderDBo", g_appMainAct.getPackageName() );
					Util.file_copy(strSrcAbsPath, strDesAbsPath);
				}
			} catch (Exception e)
			{
				// A copy failure is only logged, and the external-area DB is opened below either
				// way.
				e.printStackTrace();
			}
			
			g_myFolderDBo = new MyFolderDB( g_appMainAct, getUserID(g_appMainAct), "myFolderDBo" );
			g_myFolderDBo.init();
		}
		
		// Both databases stay open whichever one is returned.
		if( g_bUseExternalMemoryArea )
		{
			return g_myFolderDBo;
		}
		else
			return g_myFolderDBi;
	}

	/**
	 * Closes and nulls both DBs so the next getMyFolderDB reopens them. It then copies the
	 * internal myFolderDBo file out to external storage, the reverse of the copy in getMyFolderDB.
	 */
	public static final void releaseMyFolderDB()
	{
		if( g_myFolderDBi != null )
		{
			g_myFolderDBi.close();
		}
		g_myFolderDBi	= null;

		if( g_myFolderDBo != null )
		{
			g_myFolderDBo.close();
		}
		g_myFolderDBo = null;

		try
		{
			Util.file_copy( String.format("/data/data/%s/databases/myFolderDBo", g_appMainAct.getPackageName()), Util.getExternalPath()+"/"+g_appMainAct.getPackageName()+"/files/myFolderDBo");
			// 외장메모리를 사용하도록 설정된 기기일때에는 내장 files 의 *.jpg, *.cti 를 외장의 cate 디렉토리로 복사
			if( g_bUseExternalMemoryArea )
			{
				String SrcPath = String.format("/data/data/%s/files", g_appMainAct.getPackageName());
				String DstPath = Util.getExternalPath()+"/"+g_appMainAct.getPackageName()+"/files/cate";
				
				Util.mkdir( DstPath );
				File file = new File(SrcPath);
				String[] files = file.list();
				
				for(String name : files)
				{
					// The suffix match has no dot, so any name ending in "jpg", "JPG" or "cti" is
					// copied flat into cate; subdirectories are not walked.
					if( name.endsWith("jpg") == true || name.endsWith("JPG") == true || name.endsWith("cti") == true )
					{
						Util.file_copy( SrcPath+"/"+name, DstPath+"/"+name );
					}
				}
			}
		}catch( Exception e )
		{
			// Copy failures are only logged; both DBs are already closed at this point.
			e.printStackTrace();
		}

	}

	/**
	 * Affects only DBs that are already open; DBs opened later read the ID through getUserID.
	 */
	public static final void resetMyFolderDB(String userid)
	{
		if( g_myFolderDBi != null )
		{
			g_myFolderDBi.resetUserID(userid);
		}
		if( g_myFolderDBo != null )
		{
			g_myFolderDBo.resetUserID(userid);
		}

	}
	
	/**
	 * For example, with the external area on, index 5 gives <external>/<package>/files/cate/5.cti.
	 * The cate directory is created on every call so writers can open the file directly.
	 */
	public static final String getCatePath( Activity activity, int nCateIdx )
	{
		String filepath = getFilePath(activity);
		if( G.g_bUseExternalMemoryArea )
		{
			filepath = Util.getExternalPath()+"/"+activity.getPackageName()+"/files";
		}
		if( !filepath.endsWith("/") )
			filepath = filepath + "/";
		Util.mkdir( filepath + "cate" );
		return filepath + String.format("cate/%d.cti", nCateIdx);
	}

	/**
	 * Writes the entries up to the first 0 as a comma list followed by a "0,0" terminator. For
	 * example, {7,3,0,9} gives "7,3,0,0", and 9 is dropped because the loop stops at the first 0.
	 * Empty or all-zero input writes "0,0".
	 */
	public static final void writeCateInfo(Activity activity, int nCateIdx, int[] list_idx)
	{
		try
		{
			int nLength = list_idx.length;
			StringBuffer	strBuff = new StringBuffer();
			for( int i=0; i<nLength && list_idx[i] != 0; i++ )
			{
				strBuff.append(String.valueOf(list_idx[i])); 
				strBuff.append(",");
			}
			strBuff.append("0,0");
			Log.d("G", String.format("writeCateInfo( '%s', nCateIdx[%d] )", strBuff.toString(), nCateIdx));
			// Opening the stream truncates any existing file, so the list is replaced whole.
			FileOutputStream fo = new FileOutputStream(getCatePath(activity, nCateIdx));
			try {
				fo.write(strBuff.toString().getBytes());
				fo.flush();
			} finally {
				fo.close();
			}
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a 200-slot array filled with 0; a missing or unreadable file leaves it all zeros.
	 * Parsed values fill slots from index 0 up to and including the first 0.
	 */
	public static final int[] readCateInfo(Activity activity, int nCateIdx)
	{
		int[] list_idx = new int[200];
		int i;
		Arrays.fill(list_idx, 0);
		try
		{
			File file = new File(getCatePath(activity, nCateIdx));
			FileInputStream fi = new FileInputStream(file);
			// The buffer is sized to the file, and the loop reads until read returns 0 (buffer
			// full) or -1 (end of file).
			byte[] read_buff = new byte[(int) file.length()];
			int nRead = 0, nTemp; 
			try {
				do
				{
					if ( (nTemp = fi.read(read_buff, nRead, read_buff.length - nRead )) > 0 )
						nRead	+=	nTemp;
				}while( nTemp > 0 );
			} finally {
				fi.close();
			}

			String strListIdx = new String(read_buff).trim();
			Log.d("G", String.format("readCateInfo( nCateIdx[%d] ) = %s", nCateIdx, strListIdx ) );

			// For example, "7,3,0,0" splits into 4 parts; since 4 is over 2, slots 0 and 1 get 7
			// and 3, then the 0 stops the loop. A file holding only "0,0" has 2 parts and is
			// skipped. At most 199 parts are parsed, so slot 199 stays 0.
			String[] eachListIdx = strListIdx.split(",");
			int len = eachListIdx.length;
			if ( len >= 200 )
				len = 199;
			
			if ( len > 2 )
			{
				for(i=0; i<len; i++)
				{
					// A non-numeric part throws NumberFormatException, which is caught below;
					// entries already parsed are kept.
					list_idx[i] = Integer.valueOf(eachListIdx[i]);
					
					if(list_idx[i] == 0) break;
				}
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list_idx;
	}

	/**
	 * Prepends itemIdx and shifts the list one slot right. For example, stored 7,3 plus 5 is
	 * written as "5,7,3,0,0". Duplicates are not checked, so inserting an existing index stores it
	 * twice.
	 */
	public static final void insertCateInfo(Activity activity, int nCateIdx, int itemIdx)
	{
		int[] list_idx = readCateInfo(activity, nCateIdx);
		int[] write_idx = new int[list_idx.length + 1];
		write_idx[0] = itemIdx;
		for(int i=1; i<list_idx.length; i++)
		{
			write_idx[i] = list_idx[i-1];
		}
		writeCateInfo(activity, nCateIdx, write_idx);
	}

	/**
	 * Keeps every entry that differs from itemIdx and stops after the first kept value <= 0, the
	 * terminator. For example, 5,7,3 with 7 removed becomes 5,3,0, and all copies of 7 are
	 * dropped.
	 */
	public static final void deleteCateInfo(Activity activity, int nCateIdx, int itemIdx)
	{
		int[] list_idx = readCateInfo(activity, nCateIdx);
		int[] write_idx = new int[list_idx.length];
		int idx=0;
		for(int i=0; i<list_idx.length; i++)
		{
			if ( list_idx[i] != itemIdx )
			{
				write_idx[idx++] = list_idx[i];
				if ( list_idx[i] <= 0 )
					break;
			}
		}
		writeCateInfo(activity, nCateIdx, write_idx);
	}

	/**
	 * With the file gone, readCateInfo returns all zeros for this category.
	 */
	public static final void clearCateInfo(Activity activity, int nCateIdx)
	{
		Util.deleteFile(getCatePath(activity, nCateIdx));
	}
 
	/**
	 * A null path gives false.
	 */
	public static final boolean checkIfFileExists( String filePath ){

		boolean bRet = false;

		if ( filePath != null ) {
			File file	= new File( filePath );
			bRet		= file.exists();
		}
		
		return bRet;
	}
	
	/**
	 * Uses the same directory choice as getCatePath but does not create it;
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file.
	 */
	public static Bitmap loadImageFile( Activity activity, String filename){
		String filepath = getFilePath(activity);
		if( G.g_bUseExternalMemoryArea )
		{
			filepath = Util.getExternalPath()+"/"+activity.getPackageName()+"/files";
		}
		if( !filepath.endsWith("/") )
			filepath = filepath + "/";
		return BitmapFactory.decodeFile( filepath + "cate/" + filename );
	}
	
	/**
	 * 인터넷상의 이미지 파일을 받아서 cate 디렉토리에 저장한다.
	 * 이미 파일이 있으면 다운로드하지 않는다.
	 * @param activity
	 * @param serverURL
	 * @param filename
	 * @return 파일이 있거나 저장에 성공하면 true
	 */
	public static boolean loadHttpImageFileAndSaved( Activity activity, String serverURL, String filename )
	{
		boolean bRet = false;
		final String strCateDir = "cate";
		String filepath = getFilePath(activity);
		if( G.g_bUseExternalMemoryArea )
		{
			filepath = Util.getExternalPath()+"/"+activity.getPackageName()+"/files";
		}
		if( !filepath.endsWith("/") )
			filepath = filepath + "/";

		String strSaveDirPath = filepath + strCateDir;
		Util.mkdir		(strSaveDirPath);
		
		//이미지파일이 있을경우에는 다운로드를 실행하지 않는다.
		if		( checkIfFileExists(strSaveDirPath+"/"+filename) == true){
			bRet = true;
		} else {
			/////이미지 파일이 없을 경우 인터넷상으로 접속하여 이미지 파일을 다운로드 받는다.
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				URL url 					= new URL(serverURL);
				conn 	= (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
	
				//이미지 데이타를 읽어 들여서 파일로 저장한다.
				inputStream 	= conn.getInputStream();
				// Copies the body in 8 KB chunks until read returns -1 at end of stream.
				byte[] imgData 			= new byte[8192];
				fos	= new FileOutputStream( strSaveDirPath + "/" + filename );
				int nReadByte = 0;
				while(( nReadByte = inputStream.read(imgData)) > 0 ) {
					fos.write(imgData, 0, nReadByte);
				}
	
				inputStream.close	();
				fos.flush			();
				fos.close			();
				// bRet is set only after the whole body is written and the streams are closed, so
				// any exception leaves it false and the finally block deletes the file.
				bRet = true;				
			} catch( MalformedURLException e) {
				// Both exception paths are only logged, and the method returns false.
				e.printStackTrace	();
			} catch (IOException e) {
				e.printStackTrace	();
			} finally {
				try {
					if (inputStream != null) inputStream.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs on success and failure alike, releasing the connection.
				if (conn != null) conn.disconnect();
				// A partial image would count as downloaded on the next call.
				if (!bRet) new File(strSaveDirPath + "/" + filename).delete();
			}
		}

		return bRet;
	}
}
