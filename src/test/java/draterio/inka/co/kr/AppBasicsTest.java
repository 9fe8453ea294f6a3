/*
 * Covers application start-up and the static helpers in G and Util that the screens rely on:
 * category index files, saved sign-in, the base path choice, settings, network type, JSON reads
 * and formatting. Host.install runs first in setUp, before the activity is built. AppState.reset
 * runs both before and after each test because G holds static values, such as the logged-in flag
 * and the external-storage flag, that other tests would otherwise see.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.privofen.ncg.player.Ncg2PlayerFactory;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.acra.ErrorReporter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.Host;
import stubs.StandInServer;
import testing.AppState;

@RunWith(RobolectricTestRunner.class)
public class AppBasicsTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.install();
		AppState.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	@Test
	public void applicationStartsWithCrashReportingAndTheDrmAgent() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof draterio_Application);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The legacy agent's GMT time string must begin with today's UTC date in yyyy-MM-dd form,
		// which shows the agent was already initialised when the application started.
		assertTrue(Ncg2PlayerFactory.getLegacyNcgAgent().NCG_GetCurrentGmtTime().startsWith(day.format(new Date())));
		assertTrue(StandInServer.crashReports.isEmpty());
	}

	@Test
	public void downloadInfoReadsTheCategoryChainAndContents() throws Exception {
		// cate_1 and cate_2 form the category chain. icon_2 is absent, so its slot in icons is an
		// empty string. The contents array holds a bare 5 between two objects: only the two
		// objects are kept, the second gets id 2, and each entry points back at its DownloadInfo.
		JSONObject json = new JSONObject("{\"cate_1\":\"강좌\",\"icon_1\":\"http://h/i1.jpg\",\"cate_2\":\"1강\","
				+ "\"introduce\":\"http://h/intro.jpg\",\"contents\":[{\"name\":\"a\",\"content\":\"http://h/a.mp4\"},5,"
				+ "{\"name\":\"b\",\"content\":\"http://h/b.mp4\"}]}");
		DownloadInfo info = new DownloadInfo(json);
		assertEquals(Arrays.asList("강좌", "1강"), info.category);
		assertEquals(Arrays.asList("http://h/i1.jpg", ""), info.icons);
		assertEquals("http://h/intro.jpg", info.introduce);
		assertEquals(2, info.contents.size());
		assertEquals(2, info.contents.get(1).id);
		assertEquals("http://h/b.mp4", info.contents.get(1).content);
		assertSame(info, info.contents.get(0).downloadInfo);

		// With no cate_ keys and no contents both lists are empty, and a JSON null introduce
		// becomes a Java null.
		DownloadInfo none = new DownloadInfo(new JSONObject("{\"introduce\":null}"));
		assertTrue(none.category.isEmpty() && none.contents.isEmpty());
		assertNull(none.introduce);
	}

	@Test
	public void folderIndexFileKeepsOrderAndItsEnd() throws Exception {
		// Worked trace: writing 5, 9, 12 and then inserting 20 puts 20 at the front (20, 5, 9,
		// 12), and deleting 9 leaves 20, 5, 12. The file is comma-separated and ends in two zeros,
		// and readCateInfo returns the ids followed by a 0 terminator.
		G.writeCateInfo(activity, 7, new int[] { 5, 9, 12 });
		G.insertCateInfo(activity, 7, 20);
		G.deleteCateInfo(activity, 7, 9);
		assertEquals("20,5,12,0,0", new String(Files.readAllBytes(new File(G.getCatePath(activity, 7)).toPath())));
		int[] list = G.readCateInfo(activity, 7);
		assertArrayEquals(new int[] { 20, 5, 12, 0 }, Arrays.copyOf(list, 4));

		// After clearCateInfo the first slot is 0, which marks an empty list. An insert into it
		// gives 3 followed by the 0 end.
		G.clearCateInfo(activity, 7);
		assertEquals(0, G.readCateInfo(activity, 7)[0]);
		G.insertCateInfo(activity, 7, 3);
		assertArrayEquals(new int[] { 3, 0 }, Arrays.copyOf(G.readCateInfo(activity, 7), 2));
	}

	@Test
	public void signInStateComesFromSavedIdAndPassword() {
		assertFalse(G.isLogged(activity));
		// A three-character ID with a password does not count as signed in, but a four-character
		// ID does. With both values cleared, setLogged(true) alone still makes isLogged true.
		Util.setSettingValue(activity, new String[] { "LoginID", "LoginPWD" }, new String[] { "abc", "1234" });
		assertFalse(G.isLogged(activity));
		Util.setSettingValue(activity, "LoginID", "abcd");
		assertTrue(G.isLogged(activity));
		Util.setSettingValue(activity, new String[] { "LoginID", "LoginPWD" }, new String[] { "", "" });
		G.setLogged(true);
		assertTrue(G.isLogged(activity));

		// With no ID saved, getUserID falls back to "Demo".
		assertEquals("Demo", G.getUserID(activity));
		G.setUserID(activity, "user1");
		assertEquals("user1", G.getUserID(activity));
	}

	@Test
	public void basePathFollowsExternalStorage() {
		// While external storage is mounted, the base path is the package's files folder under the
		// external path, and the external flag is set.
		String external = Util.getExternalPath() + "/" + activity.getPackageName() + "/files";
		assertEquals(external, G.getBasePath(activity));
		assertTrue(G.g_bUseExternalMemoryArea);

		// Once the media is reported removed, setBasePath falls back to the internal files
		// directory and clears the flag.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		G.setBasePath(activity);
		assertEquals(activity.getFilesDir().getAbsolutePath(), G.getBasePath(activity));
		assertFalse(G.g_bUseExternalMemoryArea);
	}

	@Test
	public void settingsNetworkAndJsonRules() throws Exception {
		// A missing key reads as "" or as the given default. A value written through the
		// application context is visible through the activity, so both read one settings store.
		assertEquals("", Util.getSettingValue(activity, "none"));
		assertEquals("d", Util.getSettingValue(activity, "none", "d"));
		Util.setSettingValue(activity.getApplicationContext(), "shared", "1");
		assertEquals("1", Util.getSettingValue(activity, "shared"));

		// Worked mapping: no network gives -1, a mobile connection gives 0 and Wi-Fi gives 1, and
		// -1 also makes isConnectedNetwork false.
		AppState.network(activity, -1);
		assertEquals(-1, Util.getConnectedNetwork(activity));
		assertFalse(Util.isConnectedNetwork(activity));
		AppState.network(activity, ConnectivityManager.TYPE_MOBILE);
		assertEquals(0, Util.getConnectedNetwork(activity));
		AppState.network(activity, ConnectivityManager.TYPE_WIFI);
		assertEquals(1, Util.getConnectedNetwork(activity));

		JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":3}");
		// A number is read back as a string, and a missing key gives null instead of throwing.
		assertEquals("x", Util.getStringFromJSON(json, "a"));
		assertEquals("3", Util.getStringFromJSON(json, "n"));
		assertNull(Util.getStringFromJSON(json, "missing"));

		// 3723000 ms is 1 h 2 min 3 s, which gives 01:02:03. 1536 bytes is 1.5 × 1024, which gives
		// 1.5KB.
		assertEquals("01:02:03", Util.msecInt2timeValue(3723000));
		assertEquals("1.5KB", Util.getFileSizeString(1536));
	}
}
