/*
 * Drives MainScreen's web tab under Robolectric as the portal page would: each test builds
 * MainScreen with start(), takes the embedded WebViewScreen from its LocalActivityManager, then
 * clicks menu buttons, calls the JavaScript interfaces registered on the WebView through
 * reflection, or feeds URLs to InkaWebViewClient. It checks the resulting dialogs, toasts, loaded
 * URL, static G fields and downloaded files. State is shared through static fields of G,
 * StandInServer and Robolectric's shadows, so setUp and tearDown reset it. The main looper only
 * advances when run() idles it, so every action that posts work is followed by run.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privofen.ncg.jni.NCG_AgentEx;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.PaymentApp;
import stubs.StandInServer;
import testing.AppState;
import static testing.Ui.*;

/** The web portal (J3), downloads (J4), the payment result (J5) and external links (J6), from MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class WebPortalTest {
	/**
	 * Set by start(); a test that calls start twice carries on with the second MainScreen.
	 */
	private MainScreen main;
	/**
	 * The activity behind MainScreen.TAB_WEB; view lookups and InkaWebViewClient instances go
	 * through it.
	 */
	private WebViewScreen web;

	@Before
	public void setUp() throws Exception {
		// AppState.online installs the Host hooks, nulls G's cached objects, clears m_bLogged,
		// mounts storage and sets the active network to wifi.
		AppState.online();
		// Maps a user ID to the device ID the server has on record; an empty map means the first
		// sign-in of a test asks to register this device.
		StandInServer.devices.clear();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private void start() {
		// setup() takes the activity through create, start and resume; idling 10 ms afterwards
		// lets posted start-up work, such as the first page load, run before the tab is fetched.
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		run(10);
		web = (WebViewScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_WEB);
	}

	private WebView webView() {
		// The WebView is taken as child 0 of webViewLayout, so these helpers break if another view
		// comes first in that layout.
		return (WebView) ((LinearLayout) web.findViewById(R.id.webViewLayout)).getChildAt(0);
	}

	private String loaded() {
		// Also records javascript: URLs passed to loadUrl, which is how the download checks see
		// the call into the page.
		return shadowOf(webView()).getLastLoadedUrl();
	}

	private Object js(String name) {
		// Returns the object added with addJavascriptInterface under that name; tests call its
		// methods reflectively, as page script would.
		return shadowOf(webView()).getJavascriptInterface(name);
	}

	/**
	 * Opens the login dialog, fills ID and password, ticks both save boxes and presses OK; the
	 * outcome, an error or a confirmation, is left as the newest dialog for the caller to read.
	 */
	private void login(String id, String pwd) {
		web.findViewById(R.id.btnMenuLogin).performClick();
		run(10);
		AlertDialog login = dialog();
		((EditText) login.findViewById(R.id.ed_user_id)).setText(id);
		((EditText) login.findViewById(R.id.ed_user_pwd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.ck_save_user_id)).setChecked(true);
		((CheckBox) login.findViewById(R.id.ck_save_user_pwd)).setChecked(true);
		// press idles 10 ms after the click, so a dialog raised by the check is already showing
		// when the caller calls message().
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private void registerAndLogin() {
		start();
		login("student1", "pass1234");
		// The first good sign-in on an unregistered device asks before registering it; only the
		// positive answer completes sign-in.
		assertEquals(main.getString(R.string.login_inquiry), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(G.m_bLogged);
	}

	@Test
	public void signInRegistersTheDeviceCopiesTheSessionAndSignsOut() {
		start();
		// Before sign-in the home page is loaded and only the login button is visible.
		assertEquals(main.getString(R.string.home_url), loaded());
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogin).getVisibility());

		// Empty ID, empty password and a password the server refuses each give their own message
		// and leave the user signed out.
		login("", "x");
		assertEquals(main.getString(R.string.try_input_id), message());
		login("student1", "");
		assertEquals(main.getString(R.string.try_input_pwd), message());
		login("student1", "wrong");
		assertEquals(main.getString(R.string.error_login), message());
		assertFalse(G.m_bLogged);

		login("student1", "pass1234");
		assertEquals(main.getString(R.string.login_inquiry), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming records this device's secure ID against student1 in StandInServer.devices.
		assertEquals(NCG_AgentEx.GetSecureDeviceID(web), StandInServer.devices.get("student1"));
		assertTrue(G.m_bLogged);
		assertEquals("student1", G.getUserID(web));
		assertEquals(View.INVISIBLE, web.findViewById(R.id.btnMenuLogin).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogout).getVisibility());
		// The session cookie must reach WebView's CookieManager for the portal's domain, so pages
		// loaded later are signed in.
		assertTrue(CookieManager.getInstance().getCookie(main.getString(R.string.domain)).contains("SESSIONID="));

		// A finished my-page load while signed in must not clear the flag.
		web.new InkaWebViewClient().onPageFinished(webView(), main.getString(R.string.my_page));
		assertTrue("the site says the session is live", G.m_bLogged);

		web.findViewById(R.id.btnMenuLogout).performClick();
		assertFalse(G.m_bLogged);
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogin).getVisibility());
		// Sign-out empties the saved login ID, so the next start does not sign in by itself.
		assertEquals("", Util.getSettingValue(web, "LoginID"));
		// A finished home page after sign-out must not bring the session back.
		web.new InkaWebViewClient().onPageFinished(webView(), main.getString(R.string.home_url));
		assertFalse("the session ended", G.m_bLogged);
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogin).getVisibility());
	}

	@Test
	public void thePagesLogoutSignsOutAndItsBackCommandGoesBack() {
		registerAndLogin();
		// The page's own logout through INKA must do what the menu button does; run lets the
		// posted UI changes happen.
		ReflectionHelpers.callInstanceMethod(js("INKA"), "logout");
		run(10);
		assertFalse(G.m_bLogged);
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogin).getVisibility());
		assertEquals("", Util.getSettingValue(web, "LoginID"));

		shadowOf(webView()).setCanGoBack(true);
		assertTrue(overrides("command://goBackView"));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
	}

	@Test
	public void anotherDeviceGetsAlreadyAndSavedIdsSignInAtStart() {
		// Another device ID recorded for student1 makes sign-in end with login_already and no
		// session.
		StandInServer.devices.put("student1", "other-device");
		start();
		login("student1", "pass1234");
		assertEquals(main.getString(R.string.login_already), message());
		assertFalse(G.m_bLogged);

		// With this device registered for student2 and both credentials saved, the next start
		// signs in without any dialog.
		StandInServer.devices.put("student2", NCG_AgentEx.GetSecureDeviceID(RuntimeEnvironment.getApplication()));
		Util.setSettingValue(RuntimeEnvironment.getApplication(), new String[] { "LoginID", "LoginPWD" }, new String[] { "student2", "word5678" });
		AppState.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
		start();
		assertTrue(G.m_bLogged);
		assertEquals("student2", G.getUserID(web));
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnMenuLogout).getVisibility());
	}

	@Test
	public void errorPageTitlesLoadTheSiteNotPageAndBackGoesBack() throws Exception {
		start();
		Object inka = js("INKA");
		// An ordinary page title is shown in NaviTitle.
		ReflectionHelpers.callInstanceMethod(inka, "setHtmlTitleMessage", ReflectionHelpers.ClassParameter.from(String.class, "강의 목록"));
		run(10);
		assertEquals("강의 목록", ((android.widget.TextView) web.findViewById(R.id.NaviTitle)).getText().toString());
		// A title equal to this not-found text makes the screen load not_page_url instead of
		// showing it.
		ReflectionHelpers.callInstanceMethod(inka, "setHtmlTitleMessage", ReflectionHelpers.ClassParameter.from(String.class, "페이지를 찾을 수 없습니다"));
		run(10);
		assertEquals(main.getString(R.string.not_page_url), loaded());

		shadowOf(webView()).setCanGoBack(true);
		// Back steps back in the WebView while it has history; without history it asks whether to
		// end the app.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		shadowOf(webView()).setCanGoBack(false);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.confirm_end), message());
	}

	private boolean overrides(String url) {
		// True means the client took over the URL and the WebView does not load it.
		return web.new InkaWebViewClient().shouldOverrideUrlLoading(webView(), url);
	}

	@Test
	public void downloadLinkChecksTheNetworkAndAsksThePageForItsList() {
		start();
		// The network is checked first: no connection gives a toast, mobile data gives another
		// toast unless SET_KEY_USE3G is "1", in which case a dialog asks first.
		AppState.network(web, -1);
		assertTrue(overrides("downloadlinks://list"));
		assertEquals(main.getString(R.string.dialog_no_connection), ShadowToast.getTextOfLatestToast());
		AppState.network(web, ConnectivityManager.TYPE_MOBILE);
		overrides("downloadlinks://list");
		assertEquals(main.getString(R.string.no_wifi_connection), ShadowToast.getTextOfLatestToast());
		Util.setSettingValue(web, main.getString(R.string.SET_KEY_USE3G), "1");
		overrides("downloadlinks://list");
		assertTrue(message().startsWith(main.getString(R.string.connected_3gs)));
		press(DialogInterface.BUTTON_POSITIVE);
		// After the confirmation the page is asked for its list through
		// getDownloadInfos('android'); run(1000) lets delayed work post that call.
		run(1000);
		assertEquals("javascript:getDownloadInfos('android')", loaded());

		AppState.network(web, ConnectivityManager.TYPE_WIFI);
		// Loading home first makes the later check see a new javascript: call, not the one left
		// from the mobile-data case.
		webView().loadUrl(main.getString(R.string.home_url));
		overrides("downloadlinks://list");
		run(1000);
		assertEquals("javascript:getDownloadInfos('android')", loaded());
	}

	private static File serve(String folder, String name, int size) throws Exception {
		// Writes size bytes under StandInServer.contentDir, each byte depending on the name's
		// length so same-sized files differ; for "a.mp3" (length 5) byte 1 is 1*7+5 = 12.
		File file = new File(StandInServer.contentDir, folder + "/" + name);
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7 + name.length());
		Files.write(file.toPath(), data);
		return file;
	}

	/** What the portal's page does for getDownloadInfos: fetches the folder's list and hands it to INKA. */
	private void answerDownloadList(String folder) throws Exception {
		// The folder is URL-encoded because its names are not ASCII; the server answers with the
		// JSON list the page would pass on.
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + StandInServer.PORT + "/m/downloads.json?folder=" + java.net.URLEncoder.encode(folder, "UTF-8"));
		String json = new String(url.openStream().readAllBytes(), "UTF-8");
		ReflectionHelpers.callInstanceMethod(js("INKA"), "resultDownloadInfos", ReflectionHelpers.ClassParameter.from(String.class, json));
		run(10);
	}

	/** Runs the download until its dialog closed. */
	private void runDownload() throws Exception {
		// Runs at least twice, then until the screen's DLMng field is null, taken as the download
		// having ended; at most 200 rounds of 200 ms looper time plus 20 ms real sleep for the
		// download thread.
		for (int i = 0; i < 200 && (i < 2 || ReflectionHelpers.getField(web, "DLMng") != null); i++) {
			run(200);
			Thread.sleep(20);
		}
	}

	@Test
	public void downloadsAContentListIntoItsFoldersAndAsksForItsLicence() throws Exception {
		File a = serve("영어/1강", "a.mp3", 30000);
		File b = serve("영어/1강", "b.mp4", 20000);
		serve("영어", "icon.png", 300);
		serve("영어/1강", "icon.png", 200);
		serve("영어/1강", "introduce.png", 400);
		start();
		// Signed out, the list only raises a notice titled "알림" and the page stays at home.
		answerDownloadList("영어/1강");
		assertEquals("알림", shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.home_url), loaded());

		login("student1", "pass1234");
		press(DialogInterface.BUTTON_POSITIVE);
		// Counted before, so the later check counts only this download's licence requests.
		int asked = StandInServer.licenseRequests.size();
		answerDownloadList("영어/1강");
		run(10);
		assertEquals(main.getString(R.string.download_title), message());
		runDownload();
		assertEquals(main.getString(R.string.cb_download_completed), ShadowToast.getTextOfLatestToast());

		MyFolderDB db = G.getMyFolderDB();
		// Categories are found by name and parent index, -1 meaning top level; files land in
		// contents/<course idx>/<lesson idx>.
		ItemCategory course = db.getCategory("영어", -1);
		ItemCategory lesson = db.getCategory("1강", course.idx);
		File dir = new File(G.getBasePath(web), "contents/" + course.idx + "/" + lesson.idx);
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(dir, "a.mp3").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(dir, "b.mp4").toPath()));
		assertTrue(db.getContentIdx(lesson.idx, new File(dir, "a.mp3").getPath()) > 0);
		int[] listed = G.readCateInfo(web, lesson.idx);
		assertTrue("the folder's index file lists both", listed[0] > 0 && listed[1] > 0 && listed[2] == 0);
		// introduce.png is placed in the parent of category 0's path.
		assertTrue(new File(new File(G.getCatePath(web, 0)).getParent(), "introduce.png").exists());
		// One licence request per item, two in all; the refused licence does not fail the
		// download.
		assertEquals("each item's licence asked for, refused, only logged", asked + 2, StandInServer.licenseRequests.size());

		// The folder tab then lists the downloaded lesson first.
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_FOLDER);
		run(10);
		MyFolderScreen folders = (MyFolderScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_FOLDER);
		assertEquals("1강", ((ItemCategory) ((MyFolderView) folders.getCurrentActivity()).GetListDatas().get(0)).name);

		// A folder with no sub-folder gives one category level, so the file lands directly in
		// contents/<category idx>.
		File one = serve("기초", "c.mp3", 1000);
		serve("기초", "icon.png", 100);
		answerDownloadList("기초");
		runDownload();
		assertEquals("a list of one category level", one.length(), new File(G.getBasePath(web), "contents/" + G.getMyFolderDB().getCategory("기초", -1).idx + "/c.mp3").length());
	}

	@Test
	public void partialFilesResumeWithRangeAndFailuresAndCancelsSaySo() throws Exception {
		File a = serve("수학/2강", "a.mp3", 30000);
		serve("수학", "icon.png", 100);
		serve("수학/2강", "icon.png", 100);
		// With this device already registered, sign-in asks nothing and no press follows.
		StandInServer.devices.put("student1", NCG_AgentEx.GetSecureDeviceID(RuntimeEnvironment.getApplication()));
		start();
		login("student1", "pass1234");
		answerDownloadList("수학/2강");
		runDownload();
		MyFolderDB db = G.getMyFolderDB();
		ItemCategory lesson = db.getCategory("2강", db.getCategory("수학", -1).idx);
		File got = new File(G.getBasePath(web), "contents/" + lesson.parent_idx + "/" + lesson.idx + "/a.mp3");
		byte[] whole = Files.readAllBytes(a.toPath());
		// Cutting the file to 10000 of 30000 bytes makes the next run ask for bytes=10000- and
		// append the remaining 20000.
		Files.write(got.toPath(), java.util.Arrays.copyOf(whole, 10000));
		int ranges = StandInServer.rangeRequests.size();
		answerDownloadList("수학/2강");
		runDownload();
		assertArrayEquals(whole, Files.readAllBytes(got.toPath()));
		assertEquals("bytes=10000-", StandInServer.rangeRequests.get(ranges));
		Files.write(got.toPath(), java.util.Arrays.copyOf(whole, 10000));
		// finally restores normal Range handling even if the download throws, so later steps and
		// tests are unaffected.
		StandInServer.ignoreRange = true;
		try {
			answerDownloadList("수학/2강");
			runDownload();
		} finally {
			StandInServer.ignoreRange = false;
		}
		assertArrayEquals("a server that ignores the Range sends it whole", whole, Files.readAllBytes(got.toPath()));

		// The list is fetched before the source and local copy are deleted, so the download itself
		// finds nothing and reports failure.
		answerDownloadList("수학/2강");
		a.delete();
		got.delete();
		runDownload();
		assertEquals(main.getString(R.string.cb_download_failed), ShadowToast.getTextOfLatestToast());

		// 4000000 bytes leave time to cancel: the loop waits until big.mp4 appears locally, then
		// the negative button cancels.
		serve("수학/2강", "big.mp4", 4000000);
		answerDownloadList("수학/2강");
		for (int i = 0; i < 100 && !new File(got.getParent(), "big.mp4").exists(); i++) {
			run(200);
			Thread.sleep(20);
		}
		int toasts = ShadowToast.shownToastCount();
		press(DialogInterface.BUTTON_NEGATIVE);
		runDownload();
		assertEquals(main.getString(R.string.cb_download_canceled), ShadowToast.getTextOfLatestToast());
		assertEquals("cancelled once", toasts + 1, ShadowToast.shownToastCount());
		// The cancelled file is left shorter than the source.
		assertTrue(new File(got.getParent(), "big.mp4").length() < 4000000);
	}

	@Test
	public void paymentAppIsOpenedAndItsAnswerHandled() throws Exception {
		String link = "ispmobile://TID=BARS0042&ordr_idxx=BARS-ORD-0042&good_mny=33000";
		start();
		// With checkActivities on, starting an activity nothing resolves throws, which is how the
		// missing payment app shows up.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Object pay = js("KCPPayApp");
		ReflectionHelpers.callInstanceMethod(pay, "launchMISP", ReflectionHelpers.ClassParameter.from(String.class, link));
		run(10);
		assertEquals(main.getString(R.string.no_install_pg), message());

		PaymentApp.install(main);
		// The "Install" argument opens the payment app's market page instead of a payment.
		ReflectionHelpers.callInstanceMethod(pay, "launchMISP", ReflectionHelpers.ClassParameter.from(String.class, "Install"));
		run(10);
		assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Each pass launches a payment, feeds the app's answer to MISPResultRcvActivity, then
		// pauses and resumes the web screen, when the result is acted on.
		for (boolean paid : new boolean[] { false, true }) {
			ReflectionHelpers.callInstanceMethod(pay, "launchMISP", ReflectionHelpers.ClassParameter.from(String.class, link));
			run(10);
			Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(link, payment.getDataString());
			Robolectric.buildActivity(kr.co.dratelix.android.MISPResultRcvActivity.class, PaymentApp.answer(payment, paid)).setup();
			web.onPause();
			web.onResume();
			if (paid)
				assertTrue(loaded().endsWith("approval_key=" + PaymentApp.APPROVAL));
			else
				assertEquals("ISP 결제 사용자 취소", ShadowToast.getTextOfLatestToast());
		}
		// getResData shows its text as a toast and loads my_page.
		ReflectionHelpers.callInstanceMethod(pay, "getResData", ReflectionHelpers.ClassParameter.from(String.class, "결제 완료"));
		assertEquals("결제 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.my_page), loaded());
	}

	@Test
	public void externalLinksStartViewIntents() {
		start();
		// Each of these schemes is taken over and handed to the system as ACTION_VIEW with the URL
		// unchanged.
		for (String url : new String[] { "market://details?id=a.b", "vguardcheck://c", "vguardstart://s", "vguardend://e", "ispmobile://p" }) {
			assertTrue(overrides(url));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(url), intent.getData());
		}
	}
}
