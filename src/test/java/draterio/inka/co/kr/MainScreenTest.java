/*
 * Checks MainScreen's tab host and its button bar. Each tab starts its own screen as a child of
 * MainScreen; the home, my-class and continue buttons switch tabs or answer with a toast; and back
 * asks before finishing. setUp brings the network online, builds the activity and idles the main
 * looper, so start-up work is done before a test acts. The tab and click helpers idle the looper
 * after each switch or click for the same reason.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import code.inka.co.kr.NavigationViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MainScreen main;

	@Before
	public void setUp() throws Exception {
		AppState.online();
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Switches the tab, lets its screen start, and returns the activity the local activity manager
	 * holds for that tag.
	 */
	private Activity tab(String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getActivity(tag);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTabStartsItsScreenInsideMainScreen() {
		// MainScreen registers itself in G as the app's main activity.
		assertSame(main, G.getAppMainActivity());
		assertTrue(tab(MainScreen.TAB_WEB) instanceof WebViewScreen);
		Activity folder = tab(MainScreen.TAB_FOLDER);
		assertTrue(folder instanceof MyFolderScreen);
		// The folder tab is a navigation controller whose first screen is MyFolderView, and that
		// screen's parent is the controller rather than MainScreen.
		assertTrue(((NavigationViewController) folder).getCurrentActivity() instanceof MyFolderView);
		assertSame(folder, ((NavigationViewController) folder).getCurrentActivity().getParent());
		assertTrue(tab(MainScreen.TAB_PLAYED) instanceof PlayedListScreen);
		assertTrue(tab(MainScreen.TAB_SETTING) instanceof SettingScreen);
		for (String tag : new String[] { MainScreen.TAB_WEB, MainScreen.TAB_FOLDER, MainScreen.TAB_PLAYED, MainScreen.TAB_SETTING })
			assertSame(main, main.getLocalActivityManager().getActivity(tag).getParent());

		WebViewScreen web = (WebViewScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_WEB);
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(R.id.webViewLayout)).getChildAt(0);
		// Loading my_page first means the home button must load home_url and make the web tab
		// current.
		view.loadUrl(main.getString(R.string.my_page));
		click(R.id.btnGoHome);
		assertEquals(MainScreen.TAB_WEB, main.getTabHost().getCurrentTabTag());
		assertEquals(main.getString(R.string.home_url), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void myClassButtonOpensTheSavedFolder() {
		click(R.id.btnGoClass);
		// With no my-class idx saved, the button only shows not_set_my_class.
		assertEquals(main.getString(R.string.not_set_my_class), ShadowToast.getTextOfLatestToast());

		ItemCategory cate = new ItemCategory(1, 0, "s_id", 1, 0, "내 수업", "none", "");
		G.getMyFolderDB().setCategory(cate);
		int idx = G.getMyFolderDB().getCategoryLastIdx();
		// Once the new folder's idx is saved as the setting, the button opens the folder tab on a
		// MyContentView for that idx, titled with the folder's name.
		Util.setSettingValue(main, main.getString(R.string.SET_KEY_MY_CLASS_IDX), String.valueOf(idx));
		click(R.id.btnGoClass);
		assertEquals(MainScreen.TAB_FOLDER, main.getTabHost().getCurrentTabTag());
		MyFolderScreen folder = (MyFolderScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_FOLDER);
		MyContentView content = (MyContentView) folder.getCurrentActivity();
		assertEquals(idx, content.m_nCateIdx);
		assertEquals("내 수업", content.lbTitle.getText().toString());
	}

	@Test
	public void continueButtonWithNothingPlayedSaysSo() {
		// With nothing played, the continue button shows no_have_continue_media and leaves the web
		// tab current.
		click(R.id.btnContinuePlay);
		assertEquals(main.getString(R.string.no_have_continue_media), ShadowToast.getTextOfLatestToast());
		assertEquals(MainScreen.TAB_WEB, main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backAsksToExitAndOkFinishes() {
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_end), shadowOf(dialog).getMessage().toString());
		// Pressing OK finishes MainScreen and clears G's folder database reference.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertNull(G.g_myFolderDBi);
	}
}
