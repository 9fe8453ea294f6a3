/*
 * Drives the shared DRM agent against files generated in the app's files directory: a packaged
 * file with a known content ID, a plain file, and paths that do not exist. setUp installs the host
 * hooks first, then initialises the agent from the factory with the device's GMT time and ID
 * before any file is made, so every test meets an initialised agent. The licence server refuses
 * acquisition, so the tests check that refusal, the request the agent sent, and the error code
 * each later call gives when no licence exists.
 */
package com.privofen.ncg.player;

import static org.junit.Assert.*;

import android.app.Application;

import com.privofen.ncg.jni.NCG_AgentEx;
import com.privofen.ncg.jni.Ncg2CoreErrorCode;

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
import util.inka.co.kr.InkaUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrmAgentTest {
	private Application app;
	private Ncg2Agent agent;
	private File drm, plain;

	@Before
	public void setUp() throws Exception {
		Host.install();
		app = RuntimeEnvironment.getApplication();
		agent = Ncg2PlayerFactory.getNcgAgentInstance();
		agent.init(app, InkaUtil.getDeviceGMTTime(), InkaUtil.getDeviceID(app));
		// Both files are 4000 bytes, so isNcgContent has to tell them apart by what they contain,
		// not by size.
		drm = TestFiles.drm(app.getFilesDir(), "lecture.mp4", "lecture_001", 4000);
		plain = TestFiles.plain(app.getFilesDir(), "plain.mp4", 4000);
	}

	@Test
	public void drmContentIsRecognisedAndNoLicenceIsEverGranted() throws Exception {
		assertTrue(agent.isNcgContent(drm.getPath()));
		assertFalse(agent.isNcgContent(plain.getPath()));

		Ncg2Agent.HeaderInfomation header = agent.getHeaderInfo(drm.getPath());
		assertEquals("lecture_001", header.contentID);
		assertEquals("DRTR", header.siteID);
		assertEquals(TestFiles.LICENSE_URL, header.acquisitionURL);
		assertEquals("device", header.binding);

		// Taking the request count first lets the assertion below read exactly the request this
		// call sends, whatever earlier tests left in the shared list.
		int asked = StandInServer.licenseRequests.size();
		try {
			agent.acquireLicenseByPath(drm.getPath(), "user1", "");
			fail("the licence server refuses");
		} catch (Ncg2Exception e) {
			assertEquals(StandInServer.LICENSE_REFUSED, e.getErrorCode());
			assertEquals("라이선스 발급이 거부되었습니다", e.getMessage());
		}
		// setLicense answering NCGERR_NOT_ALLOWED_CALL shows that the agent closed the file it
		// opened for the refused acquisition instead of leaving it pending.
		assertEquals("the refused file was closed", Ncg2CoreErrorCode.NCGERR_NOT_ALLOWED_CALL, ((Ncg2AgentImpl) agent).setLicense());
		assertTrue(StandInServer.licenseRequests.get(asked).contains("<cid>lecture_001</cid>"));

		// With no licence stored, the path check and the content-ID check agree on
		// NotExistLicense. getLicenseInfo and opening the file both throw
		// NCGERR_NO_LICENSE_FOR_FILE.
		assertFalse(agent.isLicenseValid(drm.getPath()));
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValid(drm.getPath()));
		assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValidByCID("lecture_001"));
		try {
			agent.getLicenseInfo(drm.getPath());
			fail();
		} catch (Ncg2Exception e) {
			assertEquals(Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE, e.getErrorCode());
		}
		try {
			agent.createNcgFile().open(drm.getPath());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			assertEquals(Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE, e.getErrorCode());
		}
		assertEquals("the unlicensed file was closed", Ncg2CoreErrorCode.NCGERR_NOT_ALLOWED_CALL, ((Ncg2AgentImpl) agent).setLicense());
		// Removing a licence that was never granted must complete without throwing.
		agent.removeLicenseByPath(drm.getPath());
	}

	@Test
	public void removeAllDeletesTheLicenceIdFiles() throws Exception {
		// Both hidden .sys files are created empty, and removeLicenseAllCID must delete the two of
		// them.
		File cid = new File(app.getFilesDir(), ".ncg_cid.sys");
		File sid = new File(app.getFilesDir(), ".ncg_sid.sys");
		assertTrue(cid.createNewFile() && sid.createNewFile());
		agent.removeLicenseAllCID();
		assertFalse(cid.exists());
		assertFalse(sid.exists());
	}

	@Test
	public void plainAndMissingFilesAreRefusedWithTheirOwnErrors() throws Exception {
		try {
			agent.createNcgFile().open(plain.getPath());
			fail();
		} catch (Ncg2InvalidNcgFileException e) {
			assertEquals(Ncg2CoreErrorCode.NCGERR_PLAIN_FILE, e.getErrorCode());
		}
		String missing = new File(app.getFilesDir(), "none.mp4").getPath();
		// A missing path is reported as not NCG content without throwing. The licence check and
		// the acquisition both fail with NCGERR_FILE_OPEN_FAIL.
		assertFalse(agent.isNcgContent(missing));
		try {
			agent.checkLicenseValid(missing);
			fail();
		} catch (Ncg2Exception e) {
			assertEquals(Ncg2CoreErrorCode.NCGERR_FILE_OPEN_FAIL, e.getErrorCode());
		}
		try {
			agent.acquireLicenseByPath(missing, "user1", "");
			fail();
		} catch (Ncg2Exception e) {
			assertEquals(Ncg2CoreErrorCode.NCGERR_FILE_OPEN_FAIL, e.getErrorCode());
		}
		String gone = "http://127.0.0.1:" + StandInServer.PORT + "/app/contents/none.mp4";
		// The URL names a file the local test server does not hold, so opening it fails. The
		// second call must fail as well, which shows a failed header is not cached as read.
		assertNotEquals(0, ((Ncg2AgentImpl) agent).getLegacyNcgAgent().NCG_OpenNCGURL(gone));
		assertNotEquals("a failed header is fetched again, not taken as read", 0, ((Ncg2AgentImpl) agent).getLegacyNcgAgent().NCG_OpenNCGURL(gone));
	}

	@Test
	public void headerValuesOfOneCharacterAreRead() throws Exception {
		// A one-character content ID tests the header reader at the shortest non-empty value.
		File one = TestFiles.drm(app.getFilesDir(), "one.mp4", "A", 2000);
		assertEquals("A", agent.getHeaderInfo(one.getPath()).contentID);
	}

	@Test
	public void legacyAgentGivesTheSecureDeviceIds() throws Exception {
		assertEquals(InkaUtil.getDeviceID(app), NCG_AgentEx.GetSecureDeviceID(app));
		// The hashed ID is 28 characters once trimmed and contains none of +, = or /. The same
		// input must give the same output.
		String hashed = NCG_AgentEx.GetNeowizSecureDeviceID("device-1");
		assertEquals(28, hashed.trim().length());
		assertFalse(hashed.matches(".*[+=/].*"));
		assertEquals(hashed, NCG_AgentEx.GetNeowizSecureDeviceID("device-1"));
	}
}
