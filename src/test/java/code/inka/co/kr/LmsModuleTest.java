/*
 * Robolectric tests for the two progress trackers. LMS_Module keeps the seconds watched of a
 * content in a ".lms" file next to it. LMS_ModuleEx starts from a sections string of inclusive
 * start:end ranges. Both are checked on their percent, their sections text, and the reply of
 * sendLMSInfo, which posts to a local server on the loopback address.
 */
package code.inka.co.kr;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Host;
import stubs.StandInServer;
import testing.TestFiles;

/**
 * A plain Application is configured, so none of the app's own startup runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LmsModuleTest {
	private static final String LMS_URL = "http://127.0.0.1:" + StandInServer.PORT + "/lms.asp?x=";
	private File content;

	@Before
	public void setUp() throws Exception {
		Host.install();
		// A 100-byte file in the app's files directory serves as the content.
		content = TestFiles.plain(RuntimeEnvironment.getApplication().getFilesDir(), "lecture.mp3", 100);
	}

	@Test
	public void watchedSecondsAreKeptInTheLmsFileAndSent() {
		LMS_Module lms = new LMS_Module(content.getPath(), 20);
		assertTrue(lms.init(null));
		for (int s = 0; s < 10; s++)
			lms.setLMSInfo(s);
		// Seconds 0 to 9 and then 15 make 11 of 20 seconds, which is 55%. A lone second shows as
		// "15:15".
		lms.setLMSInfo(15);
		assertEquals(55, lms.getLMSPercent());
		assertEquals("0:9,15:15", lms.getLMSSections());
		// The module is released before a second one opens the same path, so the next block only
		// passes if the progress was written to disk.
		lms.release();

		LMS_Module again = new LMS_Module(content.getPath(), 20);
		assertTrue(again.init(null));
		// A fresh module for the same path sees 55% again, so the value comes from the ".lms"
		// file.
		assertEquals(55, again.getLMSPercent());
		assertEquals("<LMS>OK 55 0:9,15:15</LMS>", again.sendLMSInfo(LMS_URL, "user 1", "info"));
		// The latest report is the one this send made.
		java.util.Map<String, String> sent = StandInServer.lmsReports.get(StandInServer.lmsReports.size() - 1);
		assertEquals("user 1", sent.get("user_id"));
		// pdate must begin with today's date in yyyyMMdd form.
		assertEquals("sent with the time of sending", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), sent.get("pdate").substring(0, 8));

		LMS_Module.delete(content.getPath(), null);
		// delete removes only the ".lms" file, and the content itself stays.
		assertFalse(new File(content.getPath() + ".lms").exists());
		assertTrue(content.exists());
	}

	@Test
	public void nearlyWatchedCountsAsDoneAndNoFileMeansNoModule() {
		LMS_Module lms = new LMS_Module(content.getPath(), 100);
		// "0:96" covers 97 of 100 seconds, yet the percent reads 100 and the sections text becomes
		// "0:100".
		lms.setLMSSections("0:96");
		assertEquals(100, lms.getLMSPercent());
		assertEquals("0:100", lms.getLMSSections());
		LMS_Module none = new LMS_Module(content.getPath() + ".none", 10);
		// init returns false when no file exists at the path.
		assertFalse(none.init(null));
		none.release();
		assertFalse("nothing written where init found no file", new File(content.getPath() + ".none").exists());
	}

	@Test
	public void exModuleFillsShortJumpsAndGivesTheResumePoint() {
		// Starts from the range 1:4 of a 20-second content.
		LMS_ModuleEx lms = new LMS_ModuleEx("1:4", 20);
		lms.setLMSInfo(5, true);
		lms.setLMSInfo(7, true);
		lms.setLMSInfo(12, true);
		// After seconds 5, 7 and 12, the ranges are 0:7 and 12:12, which make 9 of 20 seconds, or
		// 45%.
		assertEquals("0:7,12:12", lms.getLMSSections());
		assertEquals(45, lms.getLMSPercent());
		assertEquals(5, lms.getResumePoint());
		assertTrue(lms.sendLMSInfo(LMS_URL, "user1", "info").startsWith("<LMS>OK 45 0:7,12:12"));

		LMS_ModuleEx nearlyAll = new LMS_ModuleEx("0:18", 20);
		// "0:18" covers 19 of 20 seconds, which is 95%; watching second 19 then completes it.
		assertEquals(95, nearlyAll.getLMSPercent());
		nearlyAll.setLMSInfo(19, false);
		assertEquals(100, nearlyAll.getLMSPercent());
		assertEquals(0, nearlyAll.getResumePoint());
	}

	@Test
	public void exModuleSendsNothingWithoutProgress() {
		// With no sections, the percent is 0.
		LMS_ModuleEx lms = new LMS_ModuleEx("", 200);
		assertEquals(0, lms.getLMSPercent());
		// The URL points at port 1, which nothing listens on, and the reply must still be "".
		assertEquals("", lms.sendLMSInfo("http://127.0.0.1:1/unreachable", "user1", "info"));
	}
}
