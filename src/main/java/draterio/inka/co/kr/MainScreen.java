/*
 * Hosts four tab screens, each started from an Intent and looked up again by its tag through the
 * local activity manager. The shortcut buttons switch to a tab first and then call into that tab's
 * activity: the web home, the saved class folder, or the latest played content. The back key never
 * leaves directly; it opens the exit dialog, which releases the folder DB and finishes.
 * Configuration changes are passed on to the screen that holds the player.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

/**
 * The main window: the web portal, my folders, the played list and the settings as tabs, the
 * shortcut buttons, and the player area that the player controller uses.
 */
@SuppressWarnings("deprecation")
public class MainScreen extends TabActivity implements View.OnClickListener
{
	/**
	 * The id given to showDialog and matched in onCreateDialog.
	 */
	public static final int DLG_ID_EXIT = 4098;
	
	/**
	 * Each tag serves both as the tab's spec tag and as the key that
	 * getLocalActivityManager().getActivity() uses to find its activity.
	 */
	static final String TAB_WEB = "web";
	static final String TAB_FOLDER = "folder";
	static final String TAB_PLAYED = "played";
	static final String TAB_SETTING = "setting";
	
	/** The screen that uses the player now; set by MediaPlayerController. */
	public Activity currentActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registered before anything else in onCreate, so later code can reach this activity
		// through G.
		G.setAppMainActivity(this);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_screen);
		
		TabHost tabHost = getTabHost();
		// Tabs appear in the order they are added, and the first one is shown at start.
		addTab(tabHost, TAB_WEB, R.string.go_to_the_mobile_home, WebViewScreen.class);
		addTab(tabHost, TAB_FOLDER, R.string.my_folder, MyFolderScreen.class);
		addTab(tabHost, TAB_PLAYED, R.string.last_played_list, PlayedListScreen.class);
		addTab(tabHost, TAB_SETTING, R.string.setting, SettingScreen.class);
		
		// A button missing from the layout is skipped rather than failing.
		for(int id : new int[]{R.id.btnGoHome, R.id.btnGoClass, R.id.btnContinuePlay}){
			Button btn = (Button)findViewById(id);
			if(btn != null)
				btn.setOnClickListener(this);
		}
	}
	
	private void addTab(TabHost tabHost, String tag, int label, Class<?> screen)
	{
		// The tab's content is an Intent, so its activity is started only when the tab is first
		// shown.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnGoHome:
			// Switching to the tab first makes sure its activity is running, so the getActivity
			// call below finds it.
			getTabHost().setCurrentTabByTag(TAB_WEB);
			((WebViewScreen)getLocalActivityManager().getActivity(TAB_WEB)).goHomepage();
			break;
		case R.id.btnGoClass:
		{
			// An unset key gives "", and the empty string becomes a null category without being
			// parsed.
			String strIdx = Util.getSettingValue(this, getString(R.string.SET_KEY_MY_CLASS_IDX));
			ItemCategory cate = strIdx.length() == 0 ? null : G.getMyFolderDB().getCategory(Integer.parseInt(strIdx));
			if(cate == null){
				Util.showSimpleMsg(this, R.string.not_set_my_class);
				break;
			}
			getTabHost().setCurrentTabByTag(TAB_FOLDER);
			MyFolderScreen folderScreen = (MyFolderScreen)getLocalActivityManager().getActivity(TAB_FOLDER);
			// Going back to the root first makes the class folder open one level above the root,
			// not above whatever was shown before.
			folderScreen.goRoot();
			// A category with has_sub == 1 opens as a folder view; any other value opens its
			// content list.
			Intent intent = new Intent(folderScreen, cate.has_sub == 1 ? MyFolderView.class : MyContentView.class);
			intent.putExtra("cate_idx", cate.idx);
			intent.putExtra("cate_info", cate);
			folderScreen.pushActivity(intent);
			break;
		}
		case R.id.btnContinuePlay:
			// Index files end at the first 0, so a leading 0 means the played list is empty.
			if(G.readCateInfo(this, ItemCategory.CATE_IDX_PLAYED_LIST)[0] == 0){
				Util.showSimpleMsg(this, R.string.no_have_continue_media);
				break;
			}
			// The flag is set before switching tabs, because PlayedListScreen.onResume also calls
			// continuePlay. continuePlay clears the flag, so only the first of the two calls
			// plays.
			G.g_bContinuePlay = true;
			getTabHost().setCurrentTabByTag(TAB_PLAYED);
			((PlayedListScreen)getLocalActivityManager().getActivity(TAB_PLAYED)).continuePlay();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back always asks first and never finishes the activity by itself.
		showDialog(DLG_ID_EXIT);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Other dialog ids are left to the base class.
		if(id != DLG_ID_EXIT)
			return super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_end);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The folder DB is released before the window finishes.
				G.releaseMyFolderDB();
				finish();
			}
		});
		// A null listener just closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// currentActivity is set by the player controller, so a rotation reaches the screen that
		// is playing.
		if(currentActivity != null)
			currentActivity.onConfigurationChanged(newConfig);
	}
}
