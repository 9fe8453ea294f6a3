/*
 * Hosts the My Folder navigation stack, pushing MyFolderView as its first screen on creation. Exit
 * is routed through the parent's exit dialog, and all five option menu flags are reset to 1 when
 * the menu closes.
 */
package draterio.inka.co.kr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import code.inka.co.kr.NavigationViewController;

public class MyFolderScreen extends NavigationViewController 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		final Intent intent = new Intent(this, MyFolderView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pushActivity(intent);
	}
	@Override
	public boolean OnExit() 
	{
		// Returning false keeps the screen open; the parent's exit dialog takes over the exit.
		getParent().showDialog(MainScreen.DLG_ID_EXIT);
		return false;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		G.changeOptionMenuEnable(new int[] { 1, 1, 1, 1, 1 }, this);
		super.onOptionsMenuClosed(menu);
	}
}
