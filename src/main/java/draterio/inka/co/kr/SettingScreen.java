/*
 * Settings tab activity that loads stored "1"/"0" flags into four toggle buttons, saves each one
 * as soon as it is tapped, and shows storage sizes, the app version and a device-unregister
 * button. Toggle taps and the unregister button all arrive through onClick(View). Unregistering
 * opens a login dialog built in onCreateDialog. Its OK handler posts the credentials with action
 * UNREG, and on an OK reply it clears licenses, marker files and stored credentials and marks the
 * user logged out. Turning on the auto-update toggle fills nSerAppVer and nThisAppVer before
 * calling showDialog, because the update dialog's message is formatted from those two fields. Back
 * presses and some messages go through getParent(), so this screen expects to run inside a hosting
 * activity.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.ncg.jni.NCG_AgentEx;
import com.privofen.ncg.player.Ncg2Exception;

import java.io.File;

/**
 * Serves as the click listener for its own widgets and as a dialog click listener; the two onClick
 * overloads are told apart by their parameter types.
 */
public class SettingScreen extends Activity implements View.OnClickListener, DialogInterface.OnClickListener  {

	/**
	 * Local dialog ids. onCreateDialog offers every id to G.checkAlertDialog first, so these ids
	 * reach the local switch only when that call returns null.
	 */
	private final int DIALOG_UNREG_LOGIN = 4;
	private final int DIALOG_AUTO_UPDATE = 10000;

	/**
	 * Version codes compared by the auto-update toggle. Both start at 1, and each keeps its last
	 * assigned value when a later fetch is skipped or fails.
	 */
	private int nThisAppVer = 1;
	private int nSerAppVer = 1;
	
	/**
	 * Holds the last dialog built by onCreateDialog; the login dialog's focus listener reads this
	 * field rather than a local variable.
	 */
	Dialog dialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		
		Button btnBack = (Button)findViewById(R.id.btnMenuBack);
		if(btnBack != null)
			btnBack.setVisibility(View.GONE);
		
		TextView lbTitle = (TextView)findViewById(R.id.NaviTitle);
		if(lbTitle != null)
			lbTitle.setText(R.string.setting);
		
		Button btnAdd = (Button)findViewById(R.id.btnMenuAdd);
		if(btnAdd != null)
			btnAdd.setVisibility(View.INVISIBLE);
		
		ToggleButton tbAutoLogin = (ToggleButton)findViewById(R.id.tbAutoLogin);
		if(tbAutoLogin != null) {
			// Settings are stored as strings, and only exactly "1" counts as on. Auto-login and
			// auto-update default to "1" when unset; 3G and external default to "0".
			tbAutoLogin.setChecked( Util.getSettingValue(this, getString(R.string.SET_KEY_AUTOLOGIN), "1").compareTo("1")==0 );
			tbAutoLogin.setOnClickListener(this);
		}
		
		ToggleButton tbAutoUpdate = (ToggleButton)findViewById(R.id.tbAutoUpdate);
		if(tbAutoUpdate != null) {
			tbAutoUpdate.setChecked( Util.getSettingValue(this, getString(R.string.SET_KEY_AUTOUPDATE), "1").compareTo("1")==0 );
			tbAutoUpdate.setOnClickListener(this);
		}
		
		ToggleButton tbUse3G = (ToggleButton)findViewById(R.id.tbUse3G);
		if(tbUse3G != null) {
			tbUse3G.setChecked( Util.getSettingValue(this, getString(R.string.SET_KEY_USE3G), "0").compareTo("1")==0 );
			tbUse3G.setOnClickListener(this);
		}
		
		ToggleButton tbUseExternal = (ToggleButton)findViewById(R.id.tbUseExternal);
		if(tbUseExternal != null) {
			// Checked here means internal memory is used: the click handler switches the base path
			// to internal storage when this toggle is checked.
			tbUseExternal.setChecked( Util.getSettingValue(this, getString(R.string.SET_KEY_USE_EXTERNAL), "0").compareTo("1")==0 );
			tbUseExternal.setOnClickListener(this);
		}
		
		TextView txtTotalSize = (TextView)findViewById(R.id.txtTotalSize);
		TextView txtAvailableSize = (TextView)findViewById(R.id.txtAvailableSize);
		TextView txtAppVer = (TextView)findViewById(R.id.txtAppVersion);
		// With no external storage, the internal choice is forced in the UI only; the stored value
		// is not rewritten here, unlike the click handler.
		if(Util.isExternalStorageAvailable() == false)
			tbUseExternal.setChecked(true);
		
		// The size labels follow the toggle: checked shows internal memory sizes, unchecked shows
		// external ones.
		if( tbUseExternal.isChecked() ) {
			if(txtTotalSize != null)
				txtTotalSize.setText(Util.getFileSizeString( Util.GetTotalInternalMemorySize() ));
			if(txtAvailableSize != null)
				txtAvailableSize.setText( Util.getFileSizeString(Util.GetAvailableInternalMemorySize()) );
		} else {
			if(txtTotalSize != null)
				txtTotalSize.setText(Util.getFileSizeString( Util.GetTotalExternalMemorySize() ));
			if(txtAvailableSize != null)
				txtAvailableSize.setText( Util.getFileSizeString(Util.GetAvailableExternalMemorySize()) );
		}
		
		
		if(txtAppVer != null) {
			// Falls back to 1 when the package lookup throws, so the label then reads "v1".
			int app_ver = 1;
			try {
				app_ver = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			txtAppVer.setText( String.format("v%d", app_ver) );
		}
		
		Button btnUnregistDevice = (Button)findViewById(R.id.btnUnregistDevice);
		if(btnUnregistDevice != null)
			btnUnregistDevice.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recomputed on every resume, because the login state can change while this screen is not
		// in front.
		Button btnUnregistDevice = (Button)findViewById(R.id.btnUnregistDevice);
		if(btnUnregistDevice != null)
			btnUnregistDevice.setVisibility( G.isLogged(this) ? View.VISIBLE : View.INVISIBLE);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to onBackPressed, so the key never reaches the default
		// handling that would finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onBackPressed();
        	return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
	}
	@Override
	public void onBackPressed() {
		// Exit confirmation dialog of the parent activity
		getParent().showDialog(MainScreen.DLG_ID_EXIT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	/**
	 * Shows a validation error. Its OK button rebuilds the unregister dialog: removeDialog drops
	 * the cached instance, so onCreateDialog runs again with empty fields and a fresh network
	 * check.
	 */
	protected void showLoginErrorMessageBox(int nTitleID, int nMessageID) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(nTitleID);
		dialog.setMessage(nMessageID);
		
		dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SettingScreen.this.removeDialog(DIALOG_UNREG_LOGIN);
				SettingScreen.this.showDialog(DIALOG_UNREG_LOGIN);
			}
		}).show();
	}
	
	
	// implements android.content.DialogInterface.OnClickListener
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch( G.m_nDialogID ) {
		case DIALOG_AUTO_UPDATE :
			
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Reset so that a dialog built for an earlier id is never returned for this one.
		dialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Shared dialogs handled by G take priority; only a null result falls through to the ids
		// local to this screen.
		dialog = G.checkAlertDialog(id, builder, this, R.string.download_cancel);
		if( dialog != null )
			return dialog;
		
		switch( id ) {
		case DIALOG_UNREG_LOGIN :
			{
				// With no network, no login dialog is built; onCreateDialog returns null and the
				// error message is shown on the parent activity instead.
				if( Util.isConnectedNetwork(this) == false ) {
					Util.showSimpleMsg(getParent(), R.string.network_error);
					dialog = null;
					return dialog;
				}
				
				
				LayoutInflater factory = LayoutInflater.from(this);
				final View layout = factory.inflate(R.layout.dialog_login, null);
				
				final EditText user_id = (EditText)layout.findViewById(R.id.ed_user_id);
				final EditText user_pw = (EditText)layout.findViewById(R.id.ed_user_pwd);
				CheckBox ck_save_id = (CheckBox)layout.findViewById(R.id.ck_save_user_id);
				CheckBox ck_save_pwd = (CheckBox)layout.findViewById(R.id.ck_save_user_pwd);
				
				if(user_id != null)
					user_id.setText("");
				if(user_pw != null)
					user_pw.setText("");
				// The save-ID and save-password options are hidden because these credentials are
				// used only for the unregister request.
				if(ck_save_id != null)
					ck_save_id.setVisibility(View.GONE);
				if(ck_save_pwd != null)
					ck_save_pwd.setVisibility(View.GONE);
				
				// Five message lines warn that confirming unregisters the device, that stored
				// courses will no longer play, and that each ID allows one mobile device.
				TextView lb1 = (TextView)layout.findViewById(R.id.lbMessage01);
				if(lb1 != null) {
					lb1.setVisibility(View.VISIBLE);
					lb1.setText("확인을 누르면 기기 등록이");
				}
				TextView lb2 = (TextView)layout.findViewById(R.id.lbMessage02);
				if(lb2 != null) {
					lb2.setVisibility(View.VISIBLE);
					lb2.setText("해제되며 저장 되어 있는");
				}
				TextView lb3 = (TextView)layout.findViewById(R.id.lbMessage03);
				if(lb3 != null) {
					lb3.setVisibility(View.VISIBLE);
					lb3.setText("강좌도 재생 되지 않습니다.");
				}
				TextView lb4 = (TextView)layout.findViewById(R.id.lbMessage04);
				if(lb4 != null) {
					lb4.setVisibility(View.VISIBLE);
					lb4.setText("(1개의 ID당 1개의 모바일");
				}
				TextView lb5 = (TextView)layout.findViewById(R.id.lbMessage05);
				if(lb5 != null) {
					lb5.setVisibility(View.VISIBLE);
					lb5.setText("기기사용가능)");
				}
				
				
				// Keeps the soft keyboard visible while the ID field has focus. It reads the
				// dialog field, which builder.create() below assigns before the dialog can be
				// shown.
				user_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if(arg1 == true)
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				
				builder.setView(layout);
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strUserID = user_id.getText().toString();
						String strUserPW = user_pw.getText().toString();
						
						// An empty ID or password shows an error and stops here. The login dialog
						// still closes because this is its positive button; the error's OK reopens
						// it.
						if( strUserID.length() <= 0 ) {
							showLoginErrorMessageBox( R.string.login, R.string.try_input_id ); 
							return;
						}
						
						if( strUserPW.length() <= 0 ) {
							showLoginErrorMessageBox( R.string.login, R.string.try_input_pwd );
							return;
						}
						
						String deviceID = NCG_AgentEx.GetSecureDeviceID(SettingScreen.this);
						String deviceMdl = Util.getDeviceModel();
						// params and values are parallel arrays, so position pairs each key with
						// its value: LMID with strUserID, LPASS with strUserPW, LACT with "UNREG".
						String params[] = {"LACT", "LMID", "LPASS", "LDEVICEID", "LMODEL"};
						String values[] = {"UNREG", strUserID, strUserPW, deviceID, deviceMdl};
						
						String LoginUrl = getString(R.string.login_url);
						String result = Util.postUrlResult(G.getHttpClient(), LoginUrl, params, values);
						// Success is decided only by whether the reply contains the exact tag
						// <UNREG>OK</UNREG>; any other reply takes the failure branch.
						if( result.contains("<UNREG>OK</UNREG>") ) {
							// CID, SID 지우기 
							try {
								// A failure to remove licenses is only logged, and the rest of the
								// cleanup still runs.
								G.getNcgAgent(SettingScreen.this).removeLicenseAllCID();
							} catch (Ncg2Exception e) {
								e.printStackTrace();
							}
							
							// Deletes two marker files under the app file path. File.delete
							// returns false without throwing when a file is absent, so missing
							// files do not stop the cleanup.
							File file1 = new File( Util.getFilePath(SettingScreen.this) + "/" + ".ncg_cid.sys");
							file1.delete();
							
							File file2 = new File( Util.getFilePath(SettingScreen.this) + "/" + ".ncg_sid.sys");
							file2.delete();
							
							// Both the last-attempt and the auto-login credential pairs are
							// blanked, so auto-login cannot reuse the old account.
							Util.setSettingValue(SettingScreen.this, new String[]{"TryLoginID", "TryLoginPWD"}, new String[]{"",""});
							Util.setSettingValue(SettingScreen.this, new String[]{"LoginID", "LoginPWD"}, new String[]{"",""});
							
							Util.showSimpleMsg(SettingScreen.this, R.string.unreg_success);
							
							// The logout request's result is ignored; the local state below is
							// cleared either way.
							Util.getHttpResult( getString(R.string.logout_url), G.getHttpClient());
							
							G.setUserID(SettingScreen.this, "");
							G.setLogged( false );
						} else {
							Util.showSimpleMsg(SettingScreen.this, R.string.unreg_fail);
						}
						
						// Refreshes the button's visibility after both outcomes, using the same
						// rule as onResume.
						Button btnUnregistDevice = (Button)findViewById(R.id.btnUnregistDevice);
						if(btnUnregistDevice != null)
							btnUnregistDevice.setVisibility( G.isLogged(SettingScreen.this) ? View.VISIBLE : View.INVISIBLE);
					}
				});
				builder.setNegativeButton(R.string.dialog_cancel, null);
				
				dialog = builder.create();
			}
			break;
		case DIALOG_AUTO_UPDATE :
			{
				// The message is formatted from nThisAppVer and nSerAppVer when the dialog is
				// first created; a later showDialog for this id reuses the cached dialog.
				builder.setMessage( String.format( "어플리케이션이 Ver%d 에서 Ver%d로 업데이트 되었습니다. 안드로이드 마켓에서 업데이트 해주시기 바랍니다.", 
													nThisAppVer,
													nSerAppVer ) );
				builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes this activity before opening the store listing for this
						// package.
						dialog.dismiss();
						finish();
						
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=draterio.inka.co.kr"));
						startActivity(i);
					}
				});
				builder.setNegativeButton("확인", null);
				
				dialog = builder.create();
			}
			break;
		}
		
		return dialog;
	}

	
	@Override
	public void onClick(View v) {
		// Each toggle saves "1" or "0" under its key before its other side effects run.
		switch( v.getId() ) {
		case R.id.tbAutoLogin :
			{
				ToggleButton tb = (ToggleButton)v;
				Util.setSettingValue(this, getString(R.string.SET_KEY_AUTOLOGIN), String.valueOf( tb.isChecked() ? 1 : 0) );
				
				// Turning auto-login on copies the last-attempted ID and password into the
				// auto-login slots; turning it off blanks those slots.
				if( tb.isChecked() ) {
					Util.showSimpleMsg(this, "자동 로그인 기능이 설정되었습니다." );
					
					String loginInfo[] = Util.getSettingValue(this, new String[]{"TryLoginID", "TryLoginPWD"});
					Util.setSettingValue(this, new String[]{"LoginID", "LoginPWD"}, loginInfo);
					
				} else {
					Util.showSimpleMsg(this, "자동 로그인 기능이 해제되었습니다." );
					
					Util.setSettingValue(this, new String[]{"LoginID", "LoginPWD"}, new String[]{"",""});
				}
			}
			break;
		case R.id.tbAutoUpdate :
			{
				ToggleButton tb = (ToggleButton)v;
				Util.setSettingValue(this, getString(R.string.SET_KEY_AUTOUPDATE), String.valueOf( tb.isChecked() ? 1 : 0) );
				
				if( tb.isChecked() ) {
					Util.showSimpleMsg(this, "자동 업데이트 확인 기능이 활성화 되었습니다." );
					
					try {
						// The server version is refreshed only when connected; otherwise the
						// earlier nSerAppVer stays. A non-numeric reply makes Integer.valueOf
						// throw, and the catch also skips reading the installed version. For
						// example, server "3" with installed 2 gives 2 < 3, so the dialog is
						// shown.
						if(Util.isConnectedNetwork(this)) {
							// 서버에 등록된 어플리케이션 버전
							byte bVer[] = Util.loadHttpFileBytes( getString(R.string.app_ver_url) );
							nSerAppVer = Integer.valueOf( new String(bVer) );
						}
						// 현재 기기에 설치되어 있는 어플리케이션 버전
						nThisAppVer = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if( nThisAppVer < nSerAppVer )
						showDialog( DIALOG_AUTO_UPDATE );
					
				} else {
					Util.showSimpleMsg(this, "자동 업데이트 확인 기능이 해제 되었습니다." );
				}
			}
			break;
		case R.id.tbUse3G :
			{
				ToggleButton tb = (ToggleButton)v;
				Util.setSettingValue(this, getString(R.string.SET_KEY_USE3G), String.valueOf( tb.isChecked() ? 1 : 0) );
				
				if( tb.isChecked() ) {
					Util.showSimpleMsg(this, "3G 네트워크 상태에서의 다운로드가 허용되었습니다." );
				} else {
					Util.showSimpleMsg(this, "3G 네트워크 상태에서의 다운로드가 차단되었습니다." );
				}
			}
			break;
		case R.id.tbUseExternal :
			{
				ToggleButton tb = (ToggleButton)v;
				Util.setSettingValue(this, getString(R.string.SET_KEY_USE_EXTERNAL), String.valueOf( tb.isChecked() ? 1 : 0) );
				
				TextView txtTotalSize = (TextView)findViewById(R.id.txtTotalSize);
				TextView txtAvailableSize = (TextView)findViewById(R.id.txtAvailableSize);
				
				// Checked selects internal storage: the base path moves to the app file path, the
				// external flag is cleared, the folder DB is reinitialised for that path, and the
				// labels switch to internal sizes.
				if( tb.isChecked() ) {
					Util.showSimpleMsg(this, "저장 위치가 내장 메모리 영역으로 변경 되었습니다." );
					
					G.setBasePath( this, Util.getFilePath(this) ); // 내부 API 경로
					G.g_bUseExternalMemoryArea = false;
					G.getMyFolderDB().reinit();
					
    				if(txtTotalSize != null)
    					txtTotalSize.setText(Util.getFileSizeString( Util.GetTotalInternalMemorySize() ));
    				if(txtAvailableSize != null)
    					txtAvailableSize.setText( Util.getFileSizeString(Util.GetAvailableInternalMemorySize()) );
    				
					
				} else if( Util.isExternalStorageAvailable() == false ) {
					tb.setChecked(true);
					Util.setSettingValue(this, getString(R.string.SET_KEY_USE_EXTERNAL), "1");
					Util.showSimpleMsg(this, "외장 메모리 영역을 사용할 수 없습니다." );
				} else {
					// Switches the base path to external storage through G.setBasePath(this), then
					// reinitialises the folder DB and shows external sizes.
					Util.showSimpleMsg(this, "저장 위치가 외장 메모리 영역으로 변경 되었습니다." );
					
					G.setBasePath(this); // 외부 SD카드 경로
					G.getMyFolderDB().reinit();
					
					if(txtTotalSize != null)
						txtTotalSize.setText(Util.getFileSizeString( Util.GetTotalExternalMemorySize() ));
					if(txtAvailableSize != null)
						txtAvailableSize.setText( Util.getFileSizeString(Util.GetAvailableExternalMemorySize()) );
				}
			}
			break;
		
		case R.id.btnUnregistDevice :
			{
				// removeDialog comes first so that every tap rebuilds the dialog with empty fields
				// and checks the network again.
				removeDialog(DIALOG_UNREG_LOGIN);
				showDialog(DIALOG_UNREG_LOGIN);
			}
			break;
		}
	}
}
