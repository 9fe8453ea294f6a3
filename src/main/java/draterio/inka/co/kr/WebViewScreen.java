package draterio.inka.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.inka.co.kr.NavigationView;

import com.privofen.ncg.jni.NCG_AgentEx;
import com.privofen.ncg.player.Ncg2Exception;

import java.util.List;
import java.util.Timer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener for its own buttons and as the DialogInterface listener for alerts
 * shown through G.showDialog; the latter callback switches on G.m_nDialogID instead of on its
 * dialog argument.
 */
public class WebViewScreen extends NavigationView implements View.OnClickListener, DialogInterface.OnClickListener
{
	/**
	 * Message codes for download_handler. DOWNLOAD_HANDLER_ITEM_END has no case of its own there
	 * and reaches only the base handleMessage.
	 */
	public static final int DOWNLOAD_HANDLER_OPEN_DLG = 0;
	public static final int DOWNLOAD_HANDLER_PREPARED = 1;
	public static final int DOWNLOAD_HANDLER_ITEM_DATA = 2;
	public static final int DOWNLOAD_HANDLER_ITEM_END = 3;
	public static final int DOWNLOAD_HANDLER_DOWNLOAD = 4;
	public static final int DOWNLOAD_HANDLER_DONE = 5;
	public static final int DOWNLOAD_HANDLER_COMPLETE = 6;
	public static final int DOWNLOAD_HANDLER_CANCEL = 7;
	public static final int DOWNLOAD_HANDLER_ERROR = 8;
	public static final int DOWNLOAD_NO_NETWORK_ALERT = 9;
	public static final int DOWNLOAD_CONFIRM_3G_ALERT = 10;
	/**
	 * Closes the download dialog and drops both the list and the controller, so the next download
	 * list builds a fresh DownloadController.
	 */
	public static final int DOWNLOAD_HANDLER_CLOSE_DLG = 999;

	/**
	 * m_nMISPStat moves from NOT_START, to IN when launchMISP fires its intent, to DONE in
	 * onResume just before checkFromMISP runs.
	 */
	private final int MISP_PROGRESS_STAT_NOT_START = 1;
	private final int MISP_PROGRESS_STAT_IN = 2;
	private final int MISP_PROGRESS_DONE = 3;
	/**
	 * Each code is paired with its scheme string in prefix_links and dispatched in
	 * OnPrefixLinkMessage.
	 */
	private final int PREFIX_LINK_COMMAND = 1;
	private final int PREFIX_LINK_DOWNLOADLINK = 2;
	private final int PREFIX_LINK_DOWNLOADLINKS = 3;
	private final int PREFIX_LINK_MARKET = 4;
	private final int PREFIX_LINK_VGUARDCHECK = 5;
	private final int PREFIX_LINK_VGUARDSTART = 6;
	private final int PREFIX_LINK_VGUARDEND = 7;
	private final int PREFIX_LINK_ISPMOBILE = 8;

    private final prefix_link_data[] prefix_links =
	{
		new prefix_link_data("command://", PREFIX_LINK_COMMAND),
		new prefix_link_data("downloadlinks://", PREFIX_LINK_DOWNLOADLINKS),
		new prefix_link_data("downloadlink://", PREFIX_LINK_DOWNLOADLINK),
		new prefix_link_data("market://", PREFIX_LINK_MARKET),
		new prefix_link_data("vguardcheck://", PREFIX_LINK_VGUARDCHECK),
		new prefix_link_data("vguardstart://", PREFIX_LINK_VGUARDSTART),
		new prefix_link_data("vguardend://", PREFIX_LINK_VGUARDEND),
		new prefix_link_data("ispmobile://", PREFIX_LINK_ISPMOBILE)
    };
    
	/**
	 * Ids for showDialog and onCreateDialog. DIALOG_ALERT_NOT_LOGIN is not built in
	 * onCreateDialog; it is passed to G.showDialog and handled in onClick(DialogInterface, int).
	 */
	private final int DIALOG_LOGIN = 4;
	private final int DIALOG_LOGIN_ALERT = 5;
	private final int DIALOG_DOWNLOAD = 6;
	private final int DIALOG_LOADING = 7;
	private final int DIALOG_LOGIN_ALREADY = 8;
	private final int DIALOG_LOGIN_INQUIRY = 9;
	private final int DIALOG_NO_INSTALL_PG = 10;
	private final int DIALOG_ALERT_NOT_LOGIN = 11;

	/**
	 * Created in onCreate only when R.id.webViewLayout exists, and otherwise stays null, which is
	 * why the menu handlers test it.
	 */
	private WebView m_webView = null;
	private TextView m_naviTitle = null;
	private Button m_btnBack = null;
	private Button m_btnLogin = null;
	private Button m_btnLogout = null;

	/**
	 * Page titles that mean a missing page. A matching title makes OnJavaScriptMessage load
	 * not_page_url instead of showing it.
	 */
	protected String[] m_not_page_titles = null;
	/**
	 * Guards showLoadingDialog so that repeated show or hide calls act only once each.
	 */
	private boolean m_IsShowLoading = false;
	private int m_nMISPStat = MISP_PROGRESS_STAT_NOT_START;

	/**
	 * Receives the HTTP client's cookies after each successful login; every cookie is removed in
	 * onDestroy.
	 */
	public CookieManager mCookieManager;
	
	public WebViewScreen()
	{
	}

	/**
	 * Back first cancels any running DownloadController. If a download list exists, Back only
	 * drops that reference and consumes the key. Otherwise it walks WebView history and falls back
	 * to onBackPressed at the first page. It returns true for Back in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (DLMng != null)
			{
				DLMng.cancel(false);
				DLMng = null;
			}

			if (DLLst != null)
			{
				DLLst = null;
			}
			else if (m_webView != null)
			{
				if (m_webView.canGoBack())
					m_webView.goBack();
				else
					onBackPressed();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_webview_screen);
		
		// createInstance must precede the CookieSyncManager.getInstance calls in onPause and
		// onResume, and it must precede CookieManager use.
		CookieSyncManager.createInstance(this);
		mCookieManager = CookieManager.getInstance();

		LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.webViewLayout);
		if (webViewLayout != null)
		{
			// The WebView uses getParent() as its context, the same context the dialog builders
			// below use.
			m_webView = new WebView(getParent());
			webViewLayout.addView(m_webView);
		}

		m_naviTitle = (TextView) findViewById(R.id.NaviTitle);
		m_btnBack = (Button) findViewById(R.id.btnMenuBack);
		m_btnLogin = (Button) findViewById(R.id.btnMenuLogin);
		m_btnLogout = (Button) findViewById(R.id.btnMenuLogout);

		if (m_webView != null)
		{
			m_webView.setWebViewClient(new InkaWebViewClient());
			m_webView.setWebChromeClient(new CustomWebChromeClient());
			// JavaScript is needed for the two bridges: injected form script calls KCPPayApp, and
			// onPageFinished calls INKA.setHtmlTitleMessage.
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			m_webView.addJavascriptInterface(new KCPPayBridge(), "KCPPayApp");
			m_webView.addJavascriptInterface(new InkaJavaScriptClass(), "INKA");
			m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
			m_webView.requestFocus(View.FOCUS_DOWN);
			m_webView.getSettings().setPluginsEnabled(true);

			// Hides the loading dialog once the page draws a new picture; showLoadingDialog(false)
			// does nothing when no dialog is showing.
			m_webView.setPictureListener(new WebView.PictureListener()
			{
				@Override
				public void onNewPicture(WebView view, Picture picture)
				{
					showLoadingDialog(false);
				}
			});
		}

		if (m_btnBack != null)
			m_btnBack.setOnClickListener(this);

		if (m_btnLogin != null)
			m_btnLogin.setOnClickListener(this);

		if (m_btnLogout != null)
			m_btnLogout.setOnClickListener(this);

		m_not_page_titles = getResources().getStringArray(R.array.not_page_title);

		m_IsShowLoading = false;

		// A missing auto-login setting defaults to "1", so auto-login is on unless it is stored as
		// something else. It runs before goHomepage, so the session cookies are already copied
		// when the home page is requested.
		String setAutologin = Util.getSettingValue(this, getString(R.string.SET_KEY_AUTOLOGIN), "1");
		if (setAutologin.compareTo("1") == 0)
		{
			if (Util.isConnectedNetwork(this))
				tryAutoLogin();
		}

		goHomepage();
	}
	
	/**
	 * Removing all cookies here means a new instance of this screen starts with no WebView
	 * session.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		if (mCookieManager != null)
			mCookieManager.removeAllCookie();
	}

	protected void onPause() {
		super.onPause();
		// Paired with startSync in onResume, so cookies are synced only while the screen is in the
		// foreground.
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onResume() {
		super.onResume();
		
		CookieSyncManager.getInstance().startSync();

		// Runs checkFromMISP only after launchMISP has sent the user out. The state is set to DONE
		// first, so later resumes do not repeat it.
		if (m_nMISPStat == MISP_PROGRESS_STAT_IN)
		{
			m_nMISPStat = MISP_PROGRESS_DONE;
			checkFromMISP();
		}
		

		// Only the logged-out button state is forced here; the logged-in state is set by
		// try_login, tryAutoLogin and onPageFinished.
		if (!G.isLogged(this)) {
			if (m_btnLogin != null)
				m_btnLogin.setVisibility(View.VISIBLE);
			if (m_btnLogout != null)
				m_btnLogout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With no network it shows a message and loads nothing. Otherwise the loading dialog, and with
	 * it the 30-second timeout, starts before loadUrl.
	 */
	public void openUrl(String url)
	{
		if (m_webView != null)
		{
			if (!Util.isConnectedNetwork(this))
			{
				Util.showSimpleMsg(this, getString(R.string.network_error));
			}
			else
			{
				showLoadingDialog(true);
				m_webView.loadUrl(url);
			}
		}
	}

	public void goHomepage()
	{
		openUrl(getString(R.string.home_url));
	}

	/**
	 * The back button mirrors the Back key's WebView behaviour. The login item calls removeDialog
	 * before showDialog, so onCreateDialog builds a fresh login dialog each time instead of
	 * reusing a cached one.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnMenuBack:
			if (m_webView != null)
			{
				if (m_webView.canGoBack() == true)
				{
					m_webView.goBack();
				}
				else
				{
					onBackPressed();
				}
			}
			break;
		case R.id.btnMenuLogin:
			if (m_webView != null)
			{
				removeDialog(DIALOG_LOGIN);
				showDialog(DIALOG_LOGIN);
			}
			break;
		// Logout requests logout_url through the shared HTTP client, reloads the home page and
		// swaps the buttons. It also blanks the saved and the attempted credentials, so
		// tryAutoLogin and try_regist_device have nothing to reuse. INKA.logout reaches this same
		// path.
		case R.id.btnMenuLogout:
			Util.getHttpResult(getString(R.string.logout_url), G.getHttpClient());
			openUrl(getString(R.string.home_url));
			if (m_btnLogin != null)
				m_btnLogin.setVisibility(View.VISIBLE);
			if (m_btnLogout != null)
				m_btnLogout.setVisibility(View.INVISIBLE);
			Util.setSettingValue(this, new String[]
			{ "LoginID", "LoginPWD" }, new String[]
			{ "", "" });
			Util.setSettingValue(this, new String[]
			{ "TryLoginID", "TryLoginPWD" }, new String[]
			{ "", "" });
			G.setUserID(this, "");
			G.setLogged(false);
			break;
		}
	}

	//
	// OnJavaScriptMessage - 자바스크립트의 제어 메세지를 처리한다. 
	//
	private void OnJavaScriptMessage(String cmd, String value)
	{
		// Only the "title" command is handled. Titles are compared exactly against every entry,
		// and a match loads not_page_url in place of setting the navigation title.
		if (cmd.compareTo("title") == 0 && null != value && m_not_page_titles != null)
		{
			boolean bFound = false;
			for (String not_page_title : m_not_page_titles)
			{
				if (value.compareTo(not_page_title) == 0)
				{
					bFound = true;
					break;
				}
			}
			if (bFound)
			{
				m_webView.loadUrl(getString(R.string.not_page_url));
				m_webView.invalidate();
				return;
			}
			m_naviTitle.setText(value);
		}
	}

	private void OnPrefixLinkMessage(int prefix_val, String value) {
		switch (prefix_val) {
		case PREFIX_LINK_COMMAND:
			// "goBackView" is the only recognised command; it reuses the back button path,
			// including onBackPressed at the first page.
			if (value.compareTo("goBackView") == 0) {
				onClick(m_btnBack);
			}
			break;
		// The value is shown as a message first; the download dialog opens only if a
		// DownloadController already exists.
		case PREFIX_LINK_DOWNLOADLINK:
			Util.showSimpleMsg(getParent(), value);
			if (DLMng != null) {
				DLMng.clearDownloadInfo();
				DLMng.setDownloadInfo(value);
				removeDialog(DIALOG_DOWNLOAD);
				showDialog(DIALOG_DOWNLOAD);
			}
			break;
		case PREFIX_LINK_DOWNLOADLINKS:
			{
				// A result of -1 stops with a no-connection message. A result of 0 depends on
				// SET_KEY_USE3G: "1" shows a yes/no confirm whose yes, in onClick(DialogInterface,
				// int), repeats the delayed request, and anything else shows a message only. Any
				// other result goes straight to the delayed request below.
				int nNetworkState = Util.getConnectedNetwork(this);
				if (nNetworkState == -1)
				{
					Util.showSimpleMsg(this, getString(R.string.dialog_no_connection));
					return;
				}
				else if (nNetworkState == 0)
				{
					String set3g = Util.getSettingValue(this, getString(R.string.SET_KEY_USE3G),"0");
					if(set3g.equals("1")){
						String msg = String.format("%s\n%s", getString(R.string.connected_3gs),
								getString(R.string.dialog_3g_alert2));
						G.showDialog(DownloadController.DLG_CONFIRM_3G_ALERT, null, msg, G.DLG_TYPE_ALERT_YES_NO, this);
					}else{
						Util.showSimpleMsg(this, getString(R.string.no_wifi_connection));
					}
					
					return;
				}

				// ask the page for its download list after a short delay
				Handler handler = new Handler();
				// The Handler is created on this call's thread, so the javascript: URL is loaded
				// on that thread one second later.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_webView.loadUrl("javascript:getDownloadInfos('android')");
					}
				}, 1000);
			}
			break;
		case PREFIX_LINK_MARKET:
			// The scheme is added back because the prefix was stripped. Any failure to start an
			// activity, such as no app handling the scheme, is swallowed with no message; the same
			// holds for the cases below.
			String value_mk = String.format("market://%s", value);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value_mk)));
			} catch (Exception e) {
			}
			break;
		case PREFIX_LINK_VGUARDCHECK:
			String value_vc = String.format("vguardcheck://%s", value);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value_vc)));
			} catch (Exception e) {
			}
			break;
		case PREFIX_LINK_VGUARDSTART:
			String value_vs = String.format("vguardstart://%s", value);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value_vs)));
			} catch (Exception e) {
			}
			break;
		case PREFIX_LINK_VGUARDEND:
			String value_ve = String.format("vguardend://%s", value);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value_ve)));
			} catch (Exception e) {
			}
			break;
		case PREFIX_LINK_ISPMOBILE:
			String value_ip = String.format("ispmobile://%s", value);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value_ip)));
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Requires DLMng to be set; it is called only from the download dialog's cancel button and its
	 * cancel listener. Any pending exit timer is cancelled and replaced before the controller is
	 * flagged and cancelled.
	 */
	private void CancelDownload()
	{
		if (downloadExitTimer != null)
			downloadExitTimer.cancel();
		downloadExitTimer = new Timer();
		DLMng.downloadCancel = true;
		DLMng.cancel(false);
	}

	/**
	 * Holds the dialog most recently built by onCreateDialog; the login dialog's focus listener
	 * reads this field when it fires.
	 */
	Dialog dialog = null;
	protected Dialog onCreateDialog(int id){
		dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		// Any dialog G.checkAlertDialog returns for this id is used as is, and the switch below is
		// skipped.
		dialog = G.checkAlertDialog(id, builder, this, R.string.download_cancel);
        if(dialog != null)
            return dialog;

		switch(id){
		case DIALOG_LOGIN:
        {
            // With no network only a message appears; the null dialog returned here makes
            // showDialog show nothing.
            if (!Util.isConnectedNetwork(getParent())) {
                Util.showSimpleMsg(getParent(), R.string.network_error);
                return dialog;
            } else {
                ViewGroup layout = (ViewGroup) View.inflate(getParent(), R.layout.dialog_login, null);
                final EditText user_id = (EditText) layout.findViewById(R.id.ed_user_id);
                final EditText user_pw = (EditText) layout.findViewById(R.id.ed_user_pwd);
                final CheckBox ck_save_id = (CheckBox) layout.findViewById(R.id.ck_save_user_id);
                final CheckBox ck_save_pwd = (CheckBox) layout.findViewById(R.id.ck_save_user_pwd);
                // The ID is prefilled from the saved LoginID; the password field always starts
                // empty.
                user_id.setText(Util.getSettingValue(this,"LoginID"));
                user_pw.setText("");
                user_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View arg0, boolean arg1) {
                        if (arg1)
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });

                // The save-ID and save-password boxes are visible only when the "auto_login_op"
                // setting equals "ON".
                if (Util.getSettingValue(this, "auto_login_op").compareTo("ON") != 0) {
                    if (ck_save_id != null)
                        ck_save_id.setVisibility(View.INVISIBLE);
                    if (ck_save_pwd != null)
                        ck_save_pwd.setVisibility(View.INVISIBLE);
                }

                builder.setMessage(R.string.login);
                builder.setView(layout);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strUserID = user_id.getText().toString();
                        String strUserPW = user_pw.getText().toString();
                        // An empty field shows an error box whose OK reopens a fresh login dialog.
                        if (strUserID.length() <= 0) {
                            showLoginErrorMessageBox(R.string.login, R.string.try_input_id);
                        } else if (strUserPW.length() <= 0) {
                            showLoginErrorMessageBox(R.string.login, R.string.try_input_pwd);
                        } else {
                            // The attempted pair is saved before logging in, so that the INQUIRY
                            // path in try_regist_device can send it again.
                            Util.setSettingValue(WebViewScreen.this, new String[]{"TryLoginID", "TryLoginPWD"}, new String[]{strUserID, strUserPW});
                            // try_login returns 0 on success. It returns -1 for no response or an
                            // unrecognised one, which shows DIALOG_LOGIN_ALERT here. It returns 1
                            // for ALREADY or INQUIRY, where try_login has already shown its own
                            // dialog.
                            int result = try_login(strUserID, strUserPW, "LOGIN");
                            if (result == 0) {
                                // An unchecked box blanks what is stored, and storing happens only
                                // with auto-login "1". For example, ID checked and password
                                // unchecked saves LoginID with an empty LoginPWD, and tryAutoLogin
                                // then skips because the password is shorter than four characters.
                                if (!ck_save_id.isChecked()){
                                    strUserID = "";
                                }

                                if (!ck_save_pwd.isChecked()){
                                    strUserPW = "";
                                }

                                G.setLogged(true);
                                String setAutologin = Util.getSettingValue(WebViewScreen.this, getString(R.string.SET_KEY_AUTOLOGIN),"1");
                                if (setAutologin.compareTo("1") == 0)
                                    Util.setSettingValue(WebViewScreen.this, new String[]{"LoginID", "LoginPWD"}, new String[]{strUserID, strUserPW});
                                dialog.dismiss();
                                // The reload lets the page pick up the cookies that try_login has
                                // just copied into the CookieManager.
                                m_webView.reload();
                            } else if (result < 0) {
                                removeDialog(DIALOG_LOGIN_ALERT);
                                showDialog(DIALOG_LOGIN_ALERT);
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, null);
                dialog = builder.create();
            }
        }
            break;
		// Binds a new DownloadList to DLMng as both its data listener and its cell-view listener,
		// then schedules download_start_runnable one second later with the retry count reset. It
		// returns directly, so the shared dialog field is not updated.
		case DIALOG_DOWNLOAD:
		{
			LinearLayout layout = (LinearLayout)Util.GetExternalView(this, R.layout.dialog_download);
			DLLst = new DownloadList(this, layout, null, R.layout.listcell_download);
			DLLst.setOnSetListDataListener(DLMng);
			DLLst.setOnGetListCellViewListener(DLMng);
	    	
			builder.setMessage(getString(R.string.download_title));
	    	builder.setView(layout);
	    	builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
	    	{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CancelDownload();
				}
	    	});
			downloadDialog = builder.create();
			downloadExitTimer = null;
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					CancelDownload();
				}
			});
			download_start_try_cnt = 0;
			download_start_handler.postDelayed(download_start_runnable, 1000);
			
			return downloadDialog;			
		}
		// The retry button opens a fresh login dialog.
		case DIALOG_LOGIN_ALERT:
			builder.setMessage(getString(R.string.error_login));
			builder.setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_LOGIN);
								showDialog(DIALOG_LOGIN);
							}
						});
			builder.setNegativeButton(R.string.dialog_cancel,null);
			dialog = builder.create();
			break;
		// Not cancelable by the user; only showLoadingDialog(false), including the 30-second
		// timeout path, dismisses it.
		case DIALOG_LOADING:
			dialog = new ProgressDialog(getParent());
			((ProgressDialog) dialog).setMessage(getResources().getText(R.string.dialog_web_loading));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setCancelable(false);
			break;
		case DIALOG_LOGIN_ALREADY:
			builder.setMessage(getString(R.string.login_already));
			builder.setPositiveButton(getString(R.string.dialog_ok),new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_LOGIN);
								showDialog(DIALOG_LOGIN);
							}
						});
			builder.setNegativeButton(R.string.dialog_cancel,null);
			dialog = builder.create();
			break;
		// OK sends the attempted credentials again through try_regist_device with action
		// "INQUIRY".
		case DIALOG_LOGIN_INQUIRY:
			builder.setMessage(getString(R.string.login_inquiry));
			builder.setPositiveButton(getString(R.string.dialog_ok),new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try_regist_device();
							}
						});
			builder.setNegativeButton(R.string.dialog_cancel,null);
			dialog = builder.create();
			break;
		case DIALOG_NO_INSTALL_PG:
			builder.setMessage(getString(R.string.no_install_pg));
			builder.setPositiveButton(getString(R.string.dialog_ok),null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Showing starts the timeout before the dialog appears, and hiding ends it first.
	 * dismissDialog throws IllegalArgumentException when the dialog was never shown; that is
	 * logged, and removeDialog still runs.
	 */
	public void showLoadingDialog(boolean bShow)
	{
		if (bShow && !m_IsShowLoading)
		{
			m_IsShowLoading = true;
			startTimer();
			removeDialog(DIALOG_LOADING);
			showDialog(DIALOG_LOADING);
		}
		else if (!bShow && m_IsShowLoading)
		{
			m_IsShowLoading = false;
			endTimer();
			try
			{
				dismissDialog(DIALOG_LOADING);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			removeDialog(DIALOG_LOADING);
		}
	}
	
	/**
	 * Non-null exactly while a timeout is pending; endTimer clears it again.
	 */
	private Handler mConnectionTimer = null;
	/**
	 * 30 * 1000 = 30000 ms, measured from the first show because startTimer ignores calls while a
	 * timeout is pending.
	 */
	private final int mConnectionTimeout = 30 * 1000;

	private void endTimer()
	{
		if (mConnectionTimer != null)
		{
			// Removing the callback stops a finished load from later being cut off by the timeout.
			mConnectionTimer.removeCallbacks(this.timerFired);
			mConnectionTimer = null;
		}
	}
	
	private void startTimer()
	{
		if (mConnectionTimer == null)
		{
			mConnectionTimer = new Handler();
			mConnectionTimer.postDelayed(this.timerFired, this.mConnectionTimeout);
		}
	}

	/**
	 * Hides the loading dialog, which also clears mConnectionTimer through endTimer, then stops
	 * the load and reports the timeout.
	 */
	private Runnable timerFired = new Runnable()
	{
		public void run()
		{
			showLoadingDialog(false);
			m_webView.stopLoading();

			Util.showSimpleMsg(WebViewScreen.this, R.string.dialog_web_timeout);
		}
	};
	
	/**
	 * Cancelled by the COMPLETE, CANCEL and ERROR messages, and replaced with a new Timer by
	 * CancelDownload.
	 */
	private Timer downloadExitTimer = null;
	private Dialog downloadDialog = null;
	private DownloadController DLMng = null;
	private DownloadList DLLst = null;
	/**
	 * Built at field initialisation, so it handles messages on the thread that constructs the
	 * activity.
	 */
	private Handler download_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// COMPLETE, CANCEL and ERROR share these steps: cancel the exit timer, call
			// G.getMyFolderDB().reinit(), and show a matching message.
			case DOWNLOAD_HANDLER_COMPLETE:
				if (downloadExitTimer != null)
				{
					downloadExitTimer.cancel();
				}

				G.getMyFolderDB().reinit();
				Util.showSimpleMsg(getParent(), getString(R.string.cb_download_completed));
				break;
			case DOWNLOAD_HANDLER_CANCEL:
				if (downloadExitTimer != null)
				{
					downloadExitTimer.cancel();
				}

				G.getMyFolderDB().reinit();
				Util.showSimpleMsg(getParent(), getString(R.string.cb_download_canceled));
				break;
			case DOWNLOAD_HANDLER_ERROR:
				if (downloadExitTimer != null)
				{
					downloadExitTimer.cancel();
				}

				G.getMyFolderDB().reinit();
				Util.showSimpleMsg(getParent(), getString(R.string.cb_download_failed));
				break;
			case DOWNLOAD_NO_NETWORK_ALERT:
				G.getMyFolderDB().reinit();
				G.showDialog(DownloadController.DLG_NO_NETWORK_ALERT, null, getString(R.string.network_error), G.DLG_TYPE_ALERT_OK, WebViewScreen.this);
				break;
			// Yes and no for this confirm are handled in onClick(DialogInterface, int): yes asks
			// the page for the list again, and no cancels the controller.
			case DOWNLOAD_CONFIRM_3G_ALERT:
			{
				G.getMyFolderDB().reinit();
				String msg1 = String.format("%s\n%s", getString(R.string.connected_3gs),
						getString(R.string.dialog_3g_alert2));
				G.showDialog(DownloadController.DLG_CONFIRM_3G_ALERT, null, msg1, G.DLG_TYPE_ALERT_YES_NO, WebViewScreen.this);
				break;
			}
			case DOWNLOAD_HANDLER_PREPARED:
			{
				// msg.obj must be a DownloadItem. The list is refreshed with UpdateList(false) and
				// then scrolled to the item's id.
				DownloadItem dl_item = (DownloadItem)msg.obj;
				if (DLLst != null)
				{
					DLLst.UpdateList(false);
					DLLst.setSelection(dl_item.id);
				}
				break;
			}
			case DOWNLOAD_HANDLER_DONE:
			{
				if (DLLst != null)
				{
					DLLst.UpdateListCell(-1);
				}
				DownloadItem dl_item = (DownloadItem)msg.obj;
				// 디비에 생성
				ItemContent item = new ItemContent(dl_item.id,
						dl_item.downloadInfo.cate_idx, dl_item.downloadInfo.cate_idx, 
						dl_item.name, dl_item.content_path,
						dl_item.downloadedSize, 0,
						0,
						0, 0);
				// getContentIdx returns -1 when no row has this category and content path, which
				// selects insert over update.
				item.idx = G.getMyFolderDB().getContentIdx(dl_item.downloadInfo.cate_idx, dl_item.content_path);
				if (-1 == item.idx)
				{
					// 해당 컨텐츠가 없으므로 insert
					G.getMyFolderDB().setContent(item);
					G.insertCateInfo(WebViewScreen.this, dl_item.downloadInfo.cate_idx, item.idx);
				}
				else
				{
					// 해당 컨텐츠가 있으므로 update
					G.getMyFolderDB().updateContent(item);
				}
				try {
					// The license is requested after the database write, using the content path
					// and the current user id. An Ncg2Exception is only logged, and the database
					// row is kept.
					G.getNcgAgent(WebViewScreen.this).acquireLicenseByPath(dl_item.content_path, G.getUserID(WebViewScreen.this), "", "http://ncg.license.example/license_manager3.asp");
				} catch (Ncg2Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case DOWNLOAD_HANDLER_DOWNLOAD:
			{
				if (DLLst != null)
				{
					DLLst.UpdateListCell(-1);
				}
				break;
			}
			case DOWNLOAD_HANDLER_ITEM_DATA:
			{
				if (DLLst != null)
				{
					// msg.obj must be a DownloadItem; it is dropped when no list exists.
					DLLst.addDownloadItem((DownloadItem)msg.obj);
				}
				break;
			}
			case DOWNLOAD_HANDLER_OPEN_DLG:
			{
				// removeDialog forces onCreateDialog to rebuild the download dialog, which also
				// schedules a new start of the download.
				removeDialog(DIALOG_DOWNLOAD);
				showDialog(DIALOG_DOWNLOAD);
				break;
			}
			case DOWNLOAD_HANDLER_CLOSE_DLG:
			{
				// The dialog, the list and the controller are all dropped, so the next
				// resultDownloadInfos creates a new DownloadController.
				if (downloadDialog != null)
				{
					downloadDialog.dismiss();
					removeDialog(DIALOG_DOWNLOAD);
					downloadDialog = null;
				}
				if (DLLst != null)
					DLLst = null;
				if (DLMng != null)
					DLMng = null;
				
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	Handler download_start_handler = new Handler();
	int download_start_try_cnt = 0;
	/**
	 * Runs UpdateList(true) and then runDownload with download_handler. On a NullPointerException
	 * it is posted again after 1000 ms until the counter reaches 10. With the counter reset in
	 * onCreateDialog, that gives at most 11 attempts over roughly 11 seconds.
	 */
	Runnable download_start_runnable = new Runnable(){
		public void run()
		{
			try
			{
				DLLst.UpdateList(true);
				DLMng.runDownload(download_handler);
			}
			catch (java.lang.NullPointerException e)
			{
				// the download list may not be ready yet, so retry a few times
				if (download_start_try_cnt < 10)
				{
					download_start_try_cnt++;
					download_start_handler.postDelayed(download_start_runnable, 1000);
				}
			}
		}
	};

	/**
	 * Built on getParent() and not managed through showDialog; OK always opens a fresh login
	 * dialog.
	 */
	protected void showLoginErrorMessageBox(int nTitleID, int nMessageID)
	{
		new AlertDialog.Builder(getParent())
				.setTitle(nTitleID)
				.setMessage(nMessageID)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								removeDialog(DIALOG_LOGIN);
								showDialog(DIALOG_LOGIN);
							}
						}).show();
	}

	/**
	 * Reads the TryLoginID and TryLoginPWD pair saved by the login dialog's OK button.
	 */
	protected int try_regist_device()
	{
		String[] loginInfo = Util.getSettingValue(this, new String[]
		{ "TryLoginID", "TryLoginPWD" });
		return try_login(loginInfo[0], loginInfo[1], "INQUIRY");
	}

	/**
	 * Posts the action, credentials, device ID, model and version code to login_url through the
	 * shared client. The version falls back to 1 if the package lookup fails. OK is matched with
	 * contains, while ALREADY and INQUIRY must equal the whole response.
	 */
	protected int try_login(String user_id, String user_pwd, String action)
	{
		int result = -1;
		String deviceID = NCG_AgentEx.GetSecureDeviceID(this);
		String deviceMdl = Util.getDeviceModel();
		int app_ver = 1;
		try {
			app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// The params and values arrays are paired by index, so their order must stay aligned.
		String[] params = new String[]
		{ "LACT", "LMID", "LPASS", "LDEVICEID", "LMODEL", "LVER" };

		String[] values = new String[]
		{ action, user_id, user_pwd, deviceID, deviceMdl, String.format("%d", app_ver) };

		String LoginUrl = getString(R.string.login_url);
		String endResult = Util.postUrlResult(G.getHttpClient(), LoginUrl, params, values);

		if (endResult == null)
			result = -1;
		else
		{

			Log.i("WebViewScreen", endResult);

			if (endResult.contains("<LOGIN>OK</LOGIN>"))
			{
				result = 0;
				// The cast requires G.getHttpClient() to return a DefaultHttpClient. Each cookie
				// is copied as "name=value" under R.string.domain so the WebView sends the same
				// session.
				List<Cookie> cookies = ((DefaultHttpClient) G.getHttpClient()).getCookieStore().getCookies();
				if (!cookies.isEmpty())
				{
					for (int i = 0; i < cookies.size(); i++)
					{
						String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue();
						
						Log.e("CookieSync", cookies.get(i).getName());
						mCookieManager.setCookie(getString(R.string.domain), cookieString);
					}
				}
				G.setUserID(this, user_id);
				G.setLogged(true);

				if (m_btnLogin != null)
					m_btnLogin.setVisibility(View.INVISIBLE);
				if (m_btnLogout != null)
					m_btnLogout.setVisibility(View.VISIBLE);
				try {
					Thread.sleep(500); // short pause after a successful login
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
			}
			else if (endResult.compareTo("<RES><LOGIN>ALREADY</LOGIN></RES>") == 0)
			{
				// Result 1 tells callers that a dialog is already showing, so they show no error
				// of their own.
				result = 1;
				removeDialog(DIALOG_LOGIN_ALREADY);
				showDialog(DIALOG_LOGIN_ALREADY);
			}
			else if (endResult.compareTo("<RES><LOGIN>INQUIRY</LOGIN></RES>") == 0)
			{
				result = 1;
				removeDialog(DIALOG_LOGIN_INQUIRY);
				showDialog(DIALOG_LOGIN_INQUIRY);
			}
		}
		return result;
	}

	/**
	 * Runs only when both the saved ID and password have at least four characters, so a blank
	 * saved password skips the attempt with no dialog. Any failure sets the logged-out state; only
	 * a -1 result adds DIALOG_LOGIN_ALERT.
	 */
	protected void tryAutoLogin()
	{
		String[] loginInfo = Util.getSettingValue(this, new String[]
		{ "LoginID", "LoginPWD" });
		if (loginInfo[0].length() >= 4 && loginInfo[1].length() >= 4)
		{
			int result = try_login(loginInfo[0], loginInfo[1], "LOGIN");
			if (result == 0)
			{
				m_webView.reload();
				G.setLogged(true);

				if (m_btnLogin != null)
					m_btnLogin.setVisibility(View.INVISIBLE);
				if (m_btnLogout != null)
					m_btnLogout.setVisibility(View.VISIBLE);
			}
			else
			{
				if (result < 0)
				{
					removeDialog(DIALOG_LOGIN_ALERT);
					showDialog(DIALOG_LOGIN_ALERT);
				}

				G.setLogged(false);

				if (m_btnLogin != null)
					m_btnLogin.setVisibility(View.VISIBLE);
				if (m_btnLogout != null)
					m_btnLogout.setVisibility(View.INVISIBLE);
			}
		}
	}

	public class InkaWebViewClient extends WebViewClient
	{
		/**
		 * Injected on pp_ax_hub.jsp. It hooks the submit event of every form and the click event
		 * of every input of type button, and builds a string of method, action and each remaining
		 * input's name=value joined with "&" without encoding. For example, a form with action
		 * "/pay" and inputs a=1 and b=2 produces "method=get&action=" followed by the form's
		 * action, then "&a=1&b=2". It passes the string to KCPPayApp.processFormData.
		 */
		public final String jsInjectCode = "function parseForm(event) {"
				+ "    var form = this;"
				+ "    if (this.tagName.toLowerCase() != 'form')"
				+ "        form = this.form;"
				+ // if this is an input
				"    var data = '';"
				+ "    if (!form.method)"
				+ "  form.method = 'get';"
				+ // by default, use GET method
				"    data += 'method=' + form.method;"
				+ "    data += '&action=' + form.action;"
				+ // copy the 'action' attribute
				"    var inputs = form.getElementsByTagName('input');"
				+ "    for (var i = 0; i < inputs.length; i++) { "
				+ "         var field = inputs[i]; "
				+ // process all form fields
				"         if (field.type != 'submit' && field.type != 'reset' && field.type != 'button') "
				+ "             data += '&' + field.name + '=' + field.value;" + "    }"
				+ "    window.KCPPayApp.processFormData(data);" + "}"
				+ "for (var form_idx = 0; form_idx < document.forms.length; ++form_idx)"
				+ "    document.forms[form_idx].addEventListener('submit', parseForm, false);"
				+ "var inputs = document.getElementsByTagName('input');"
				+ "for (var i = 0; i < inputs.length; i++) {"
				+ "    if (inputs[i].getAttribute('type') == 'button')"
				+ "        inputs[i].addEventListener('click', parseForm, false);" + "}";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.d("WebView", String.format("shouldOverrideUrlLoading = %s", url));
			for (prefix_link_data prefix : prefix_links)
			{
				if (url.startsWith(prefix.prefix_link))
				{
					OnPrefixLinkMessage(prefix.val, url.substring(prefix.prefix_link.length()));
					return true;
				}
			}
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://")
					|| url.startsWith("HTTPS://"))
			{
				showLoadingDialog(true);
				view.loadUrl(url);
			}

			return true;
		}

		/**
		 * Returns true only when DPAD left or right actually moved through history; otherwise
		 * false, so the WebView handles the key itself.
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
		{
			boolean nResult = true;
			int keyCode = event.getKeyCode();
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (view.canGoBack() == true)
				{
					view.goBack();
					break;
				}
				nResult = false;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (view.canGoForward() == true)
				{
					view.goForward();
					break;
				}
				nResult = false;
				break;
			default:
				nResult = false;
			}
			return nResult;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The page reports its title back through INKA.setHtmlTitleMessage, which posts it to
			// OnJavaScriptMessage.
			view.loadUrl("javascript:window.INKA.setHtmlTitleMessage(document.title);");
			
			Log.d("KCP", "[MISPPayDemoActivity] called__onPageFinished - url=[" + url + "]");

			// The last path segment ignores the query string; for example,
			// ".../pay/result.jsp?x=1" gives "result.jsp".
			String strLastPath = Uri.parse(url).getLastPathSegment();
			if ("pp_ax_hub.jsp".equals(strLastPath))
			{
				Log.d("KCP", "[MISPPayDemoActivity] inject__javascript");
				view.loadUrl("javascript:(function() { " + jsInjectCode + " } )()");
			}
			else if ("result.jsp".equals(strLastPath))
			{
				Log.d("KCP", "[MISPPayDemoActivity] call__javascript_function(getResData)");
				view.loadUrl("javascript:getResData();");
			}
			else 
			{
				// Every other page triggers a request to login_chk and swaps the buttons to match.
				// A null result leaves the buttons and the logged state unchanged.
				String result = Util.getHttpResult(getString(R.string.login_chk), G.getHttpClient());
				if (result != null)
				{
					if (result.contains("<LOGIN>OK</LOGIN>"))
					{
						Log.d("WebView", String.format("Login check: Logged - %s", url));
						G.setLogged(true);

						if (m_btnLogin != null)
							m_btnLogin.setVisibility(View.INVISIBLE);
						if (m_btnLogout != null)
							m_btnLogout.setVisibility(View.VISIBLE);
					}
					else
					{
						Log.d("WebView", String.format("Login check: Not logged - %s", url));
						G.setLogged(false);

						if (m_btnLogin != null)
							m_btnLogin.setVisibility(View.VISIBLE);
						if (m_btnLogout != null)
							m_btnLogout.setVisibility(View.INVISIBLE);
					}
				}
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Replaces the failed page with the bundled no_connection.html asset.
			m_webView.loadUrl("file:///android_asset/no_connection.html");
			m_webView.invalidate();

			Log.e("", String.format("onReceivedError errorCode[%d], description[%s], failingUrl[%s]", errorCode,
					description, failingUrl));
		}
	}

	/**
	 * Shows page alerts and confirms as native dialogs on getParent(); returning true tells the
	 * WebView the dialog is handled. The alert cannot be cancelled, so its result is always
	 * confirmed.
	 */
	public class CustomWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(getParent())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(getParent())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(true)
                    .create()
                    .show();

            return true;
        }
    }

	public class InkaJavaScriptClass
	{
		/**
		 * Created together with the bridge in onCreate, so posted work runs on that thread, since
		 * bridge calls arrive from the WebView's own thread.
		 */
		private Handler event_handler = new Handler();

		public void setHtmlTitleMessage(final String string)
		{
			event_handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					OnJavaScriptMessage("title", string);
				}
			});
		}
		
		public void login()
		{
			event_handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					removeDialog(DIALOG_LOGIN);
					showDialog(DIALOG_LOGIN);
				}
			});
		}

		public void logout()
		{
			event_handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					onClick(m_btnLogout);
				}
			});
		}
		/**
		 * Creates the controller on first use and always clears its previous info. The download
		 * dialog opens only when logged in with a user id of at least two characters; otherwise
		 * the DIALOG_ALERT_NOT_LOGIN alert appears, and its OK returns to the home page.
		 */
		public void resultDownloadInfos(final String result){
			event_handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (DLMng == null) {
						DLMng = new DownloadController(WebViewScreen.this, null);
					}
					if (DLMng != null) {
						DLMng.clearDownloadInfo();
						if(G.isLogged(WebViewScreen.this) && G.getUserID(WebViewScreen.this).length() >= 2){
							Log.d("DLINFO", result);
							DLMng.setDownloadInfo(result);
							download_handler.sendEmptyMessage(DOWNLOAD_HANDLER_OPEN_DLG);
						}else{
							G.showDialog(DIALOG_ALERT_NOT_LOGIN, "알림", "로그인 후 다시 시도해 주시기 바랍니다.", G.DLG_TYPE_ALERT_OK, WebViewScreen.this);
						}
				
					}
				}
			});
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(G.m_nDialogID)
		{
		case DIALOG_ALERT_NOT_LOGIN:
			this.goHomepage();
			break;
		// Yes repeats the delayed getDownloadInfos request, and no cancels the controller if one
		// exists.
		case DownloadController.DLG_CONFIRM_3G_ALERT:
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				// ask the page for its download list after a short delay
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_webView.loadUrl("javascript:getDownloadInfos('android')");
					}
				}, 1000);
			}
			else
			{
				if (DLMng != null)
				{
					DLMng.cancel(false);
				}
			}
			break;
		}
	}

	/**
	 * Reads approval_key from G.m_uriMISPResult and needs more than four characters; the last four
	 * are the result code. For example, "ABC1230000" gives code "0000" and key "ABC123", which is
	 * loaded into the approval URL. A code of "3001" and any other code each show their own
	 * message. The stored URI is cleared only in this branch. Any exception is swallowed.
	 */
	private void checkFromMISP()
	{
		try
		{
			if (G.m_uriMISPResult != null)
			{
				m_nMISPStat = MISP_PROGRESS_DONE;
				String strResultInfo = G.m_uriMISPResult.getQueryParameter("approval_key");
				if (strResultInfo != null && strResultInfo.length() > 4)
				{
					// the last four characters carry the result code
					String strResCD = strResultInfo.substring(strResultInfo.length() - 4);
					Log.d("KCP", "[MISPPayDemoActivity] misp_result=[" + strResultInfo + "]+res_cd=[" + strResCD + "]");
					if (strResCD.equals("0000"))
					{
						String strApprovalKey = strResultInfo.substring(0, strResultInfo.length() - 4);
						Log.d("KCP", "[MISPPayDemoActivity] approval_key=[" + strApprovalKey + "]");
						m_webView.loadUrl("https://pggw.dratelix.co.kr/app.do?ActionResult=app&approval_key=" + strApprovalKey);
					}
					else if (strResCD.equals("3001"))
					{
						Util.showSimpleMsg(this, "ISP 결제 사용자 취소");
					}
					else
					{
						Util.showSimpleMsg(this, "ISP 결제 기타 오류");
					}
					G.m_uriMISPResult = null;
				}
				else
				{
					Log.d("KCP", "[MISPPayDemoActivity] misp_result=[ISP 결제 오류]");
					Util.showSimpleMsg(this, "ISP 결제 오류");
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Called from page JavaScript, so each action that touches the UI is moved onto the UI thread.
	 */
	public class KCPPayBridge
	{
		public void launchMISP(final String arg)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					String strUrl;
					// "Install" is mapped to a fixed market URL; any other argument is used as the
					// URL itself.
					if (arg.equals("Install"))
						strUrl = "market://details?id=kvp.jjy.MispAndroid320";
					else
						strUrl = arg;

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));

					// Set before startActivity, so the next onResume runs checkFromMISP. It stays
					// set even if DIALOG_NO_INSTALL_PG is shown instead.
					m_nMISPStat = MISP_PROGRESS_STAT_IN;

					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						showDialog(DIALOG_NO_INSTALL_PG);
					}
				}
			});
		}

		/**
		 * Logs the data, shows it as a message and then opens R.string.my_page.
		 */
		public void getResData(final String p_strResData)
		{
			Log.d("KCP", "[MISPPayDemoActivity] pay_result_data=[" + p_strResData + "]");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Util.showSimpleMsg(WebViewScreen.this, p_strResData);
					m_webView.loadUrl(getString(R.string.my_page));
				}
			});
		}

		/**
		 * Receives the string built by the script injected in onPageFinished and only logs it.
		 */
		public void processFormData(String p_strFormData)
		{
			Log.d("KCP", "[MISPPayDemoActivity] form_data=[" + p_strFormData + "]");
		}
	}
}
