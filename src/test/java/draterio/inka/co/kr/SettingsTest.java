/*
 * Tests the settings tab of MainScreen and crash reporting under Robolectric. setUp puts the app
 * online and empties StandInServer's device map. tearDown sets the server's app version back to 1
 * before AppState.reset(). open() builds MainScreen, switches to the settings tab and keeps its
 * SettingScreen, which click and setting then use. Settings stored before open() are already in
 * place when the screen is built.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privofen.ncg.jni.NCG_AgentEx;

import java.io.File;

import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import testing.AppState;
import static testing.Ui.*;

/** Settings (J13) and crash reports (J15). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainScreen main;
	private SettingScreen settings;

	@Before
	public void setUp() throws Exception {
		AppState.online();
		StandInServer.devices.clear();
	}

	@After
	public void tearDown() throws Exception {
		StandInServer.appVersion = 1;
		AppState.reset();
	}

	private void open() {
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_SETTING);
		run(10);
		settings = (SettingScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_SETTING);
	}

	private void click(int id) {
		// Each click runs the looper for 10 ms so that toasts and dialogs appear before the
		// checks.
		settings.findViewById(id).performClick();
		run(10);
	}

	private String setting(int key) {
		// Looks a stored value up by the string of the given key resource.
		return Util.getSettingValue(settings, main.getString(key));
	}

	@Test
	public void togglesSaveTheirSettingsAndSayWhat() {
		// Stored as the try-login pair. After auto-login is turned back on, LoginID reads
		// student1.
		Util.setSettingValue(RuntimeEnvironment.getApplication(), new String[] { "TryLoginID", "TryLoginPWD" }, new String[] { "student1", "pass1234" });
		open();
		assertEquals("v1", ((TextView) settings.findViewById(R.id.txtAppVersion)).getText().toString());
		// The first click stores "0", so auto-login starts on.
		click(R.id.tbAutoLogin);
		assertEquals("0", setting(R.string.SET_KEY_AUTOLOGIN));
		assertEquals("자동 로그인 기능이 해제되었습니다.", ShadowToast.getTextOfLatestToast());
		click(R.id.tbAutoLogin);
		assertEquals("1", setting(R.string.SET_KEY_AUTOLOGIN));
		assertEquals("student1", Util.getSettingValue(settings, "LoginID"));

		// tbUse3G starts off, so one click stores "1".
		click(R.id.tbUse3G);
		assertEquals("1", setting(R.string.SET_KEY_USE3G));
		assertEquals("3G 네트워크 상태에서의 다운로드가 허용되었습니다.", ShadowToast.getTextOfLatestToast());

		// Auto-update starts on. Turning it back on while the server is at version 2 shows the
		// update dialog from version 1 to version 2.
		click(R.id.tbAutoUpdate);
		assertEquals("0", setting(R.string.SET_KEY_AUTOUPDATE));
		StandInServer.appVersion = 2;
		click(R.id.tbAutoUpdate);
		assertEquals("1", setting(R.string.SET_KEY_AUTOUPDATE));
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Ver1 에서 Ver2"));

		// Back on settings opens the confirm_end dialog.
		settings.onBackPressed();
		assertEquals(main.getString(R.string.confirm_end), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void storagePlaceSwitchesTheBasePath() {
		open();
		// By default the base path is external storage plus /<package>/files.
		String external = Util.getExternalPath() + "/" + main.getPackageName() + "/files";
		assertEquals(external, G.getBasePath(settings));
		// One click stores "1", switches to the internal files directory, clears
		// g_bUseExternalMemoryArea and shows the internal total size.
		click(R.id.tbUseExternal);
		assertEquals("1", setting(R.string.SET_KEY_USE_EXTERNAL));
		assertEquals(settings.getFilesDir().getAbsolutePath(), G.getBasePath(settings));
		assertFalse(G.g_bUseExternalMemoryArea);
		assertEquals(Util.getFileSizeString(Util.GetTotalInternalMemorySize()), ((TextView) settings.findViewById(R.id.txtTotalSize)).getText().toString());
		click(R.id.tbUseExternal);
		assertEquals(external, G.getBasePath(settings));

		// With the card removed, the first click moves to internal storage. The second, back to
		// external, is refused with a toast, so the toggle stays checked and the stored value
		// stays "1", the internal choice.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.tbUseExternal);
		click(R.id.tbUseExternal);
		assertEquals("외장 메모리 영역을 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(((android.widget.ToggleButton) settings.findViewById(R.id.tbUseExternal)).isChecked());
		assertEquals("the stored choice follows the toggle", "1", setting(R.string.SET_KEY_USE_EXTERNAL));
	}

	private void unregister(String pwd) {
		// Opens the login dialog, fills in student1 with the given password, and confirms.
		click(R.id.btnUnregistDevice);
		AlertDialog login = dialog();
		((EditText) login.findViewById(R.id.ed_user_id)).setText("student1");
		((EditText) login.findViewById(R.id.ed_user_pwd)).setText(pwd);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(10);
	}

	@Test
	public void unregisteringTheDeviceRemovesLicencesAndIds() throws Exception {
		// The server maps student1 to this device's secure ID.
		String device = NCG_AgentEx.GetSecureDeviceID(RuntimeEnvironment.getApplication());
		StandInServer.devices.put("student1", device);
		Util.setSettingValue(RuntimeEnvironment.getApplication(), new String[] { "LoginID", "LoginPWD" }, new String[] { "student1", "pass1234" });
		open();
		// The .ncg_cid.sys file is created before onResume is called again. After that the
		// unregister button is visible.
		File cid = new File(settings.getFilesDir(), ".ncg_cid.sys");
		assertTrue(cid.createNewFile());
		settings.onResume();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btnUnregistDevice).getVisibility());

		// A wrong password gives the unreg_fail toast and leaves the server mapping in place.
		unregister("wrong");
		assertEquals(main.getString(R.string.unreg_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(device, StandInServer.devices.get("student1"));

		// The right password removes the server entry, deletes the file, clears LoginID, logs out
		// and hides the button.
		unregister("pass1234");
		assertEquals(main.getString(R.string.unreg_success), ShadowToast.getTextOfLatestToast());
		assertNull(StandInServer.devices.get("student1"));
		assertFalse(cid.exists());
		assertEquals("", Util.getSettingValue(settings, "LoginID"));
		assertFalse(G.isLogged(settings));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.btnUnregistDevice).getVisibility());
	}

	@Test
	public void crashesAreReportedToTheNamedReceiver() throws Exception {
		int before = StandInServer.crashReports.size();
		// The report arrives from another thread, so the loop waits up to 100 times 100 ms for a
		// new entry. The message in the report is form-encoded, with spaces sent as +.
		ErrorReporter.getInstance().handleException(new IllegalStateException("crash for the report"));
		for (int i = 0; i < 100 && StandInServer.crashReports.size() == before; i++)
			Thread.sleep(100);
		assertTrue(StandInServer.crashReports.get(before).contains("crash+for+the+report"));
	}
}
