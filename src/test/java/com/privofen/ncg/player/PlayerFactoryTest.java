/*
 * Checks which player the factory picks for each file and how that player behaves under
 * Robolectric's paused main looper. setUp makes an activity whose content is a FrameLayout used as
 * the video area, initialises the shared agent, then builds the factory for user1 on that area.
 * Listeners append to one events list and run advances the looper clock, so asserts on events or
 * positions only hold after a long enough run. Plain .mp4 files get the native player and .pyv
 * files get the engine, and both players refuse DRM files that have no licence.
 */
package com.privofen.ncg.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pelvelia.nexplayerengine.AudioTrackThread;
import com.privofen.ncg.jni.NCG_Core_Low;
import com.privofen.ncg.jni.Ncg2CoreErrorCode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Host;
import testing.TestFiles;
import util.inka.co.kr.InkaUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerFactoryTest {
	private Activity activity;
	private Ncg2PlayerFactory factory;
	/**
	 * Every listener attached by listen or by the error test writes here, so the list order is the
	 * order in which the callbacks fired.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout area = new FrameLayout(activity);
		activity.setContentView(area);
		Ncg2PlayerFactory.getNcgAgentInstance().init(activity, InkaUtil.getDeviceGMTTime(), InkaUtil.getDeviceID(activity));
		factory = new Ncg2PlayerFactory(activity, area, "user1");
	}

	private void listen(Ncg2Player player) {
		player.setOnPreparedListener(p -> events.add("prepared"));
		player.setOnCompletionListener(p -> events.add("completed"));
		player.setOnSeekCompleteListener(p -> events.add("seek"));
	}

	private static void run(long ms) {
		// Moves the main looper's clock forward by ms and runs every posted task due in that span,
		// including delayed playback callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void plainLocalFilePlaysOnTheHostMediaPlayer() throws Exception {
		// Worked numbers: 64000 bytes give a 4000 ms duration here and 32000 bytes give 2000 ms
		// below, so duration follows file size at 16 bytes per millisecond.
		File file = TestFiles.plain(activity.getFilesDir(), "a.mp4", 64000);
		Ncg2Player player = factory.createNcg2PlayerByPath(file.getPath(), activity.getPackageName());
		assertTrue(player instanceof Ncg2PlayerNative);
		player.init();
		listen(player);
		player.setDataSource(file.getPath());
		player.prepareAsync();
		run(10);
		assertEquals(List.of("prepared"), events);
		assertEquals(4000, player.getDuration());
		player.start();
		run(1000);
		assertTrue(player.isPlaying());
		assertEquals(1000, player.getCurrentPosition());
		// Seeking to 3500 of 4000 leaves 500 ms, so a 600 ms run sees the seek callback and then
		// completion.
		player.seek(3500);
		run(600);
		assertEquals(List.of("prepared", "seek", "completed"), events);
		player.release();
		// Once released, the player reports a duration of -1.
		assertEquals(-1, player.getDuration());
	}

	@Test
	public void pyvFilePlaysOnTheEngine() throws Exception {
		File file = TestFiles.plain(activity.getFilesDir(), "b.pyv", 32000);
		Ncg2Player player = factory.createNcg2PlayerByPath(file.getPath(), activity.getPackageName());
		assertTrue(player instanceof Ncg2PlayerNex);
		player.init();
		listen(player);
		// The engine starts by itself after setDataSource: neither prepareAsync nor start is
		// called, yet it is prepared and playing after 10 ms.
		player.setDataSource(file.getPath());
		run(10);
		assertEquals(List.of("prepared"), events);
		assertEquals(2000, player.getDuration());
		assertTrue(player.isPlaying());
		player.pause();
		run(10);
		assertFalse(player.isPlaying());
		player.resume();
		// The 2000 ms file was paused right after it started, so 2500 ms after resume is enough to
		// reach completion.
		run(2500);
		assertEquals(List.of("prepared", "completed"), events);
		player.release();
	}

	@Test
	public void drmContentWithoutLicenceIsRefusedByBothPlayers() throws Exception {
		File file = TestFiles.drm(activity.getFilesDir(), "c.mp4", "lecture_002", 64000);
		Ncg2Player nativePlayer = factory.createNcg2PlayerByPath(file.getPath(), activity.getPackageName());
		nativePlayer.init();
		try {
			nativePlayer.setDataSource(file.getPath());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			// The native player throws at setDataSource with the error code in hex in its message.
			// The engine reports through its error listener instead and never fires prepared.
			assertTrue(e.getMessage().contains(Integer.toHexString(Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE)));
		}
		Ncg2Player engine = factory.createProprietaryPlayer();
		engine.init();
		engine.setOnErrorListener((p, what, extra) -> events.add("error"));
		listen(engine);
		engine.setDataSource(file.getPath());
		run(10);
		assertEquals(List.of("error"), events);
	}

	@Test
	public void lowCoreAndAudioThreadOnTheirStandIns() throws Exception {
		File drm = TestFiles.drm(activity.getFilesDir(), "d.mp4", "lecture_003", 3000);
		File plain = TestFiles.plain(activity.getFilesDir(), "e.mp4", 3000);
		NCG_Core_Low low = new NCG_Core_Low();
		// The low-level core returns 0 from init. It gives NCGERR_NO_LICENSE_FOR_FILE for the
		// unlicensed file and NCGERR_PLAIN_FILE for the plain one, and it refuses to delete a
		// licence that does not exist.
		assertEquals(0, low.init(activity));
		assertTrue(low.is_ncg_file(drm.getPath()));
		assertFalse(low.is_ncg_file(plain.getPath()));
		assertEquals(Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE, low.decrypt_file(drm.getPath()));
		assertEquals(Ncg2CoreErrorCode.NCGERR_PLAIN_FILE, low.decrypt_file(plain.getPath()));
		assertFalse(low.license_delete(drm.getPath()));

		// The thread runs at 44100 Hz with 2 channels. Its track exists while the thread runs, and
		// exit returns 0 and drops the track.
		AudioTrackThread audio = new AudioTrackThread(44100, 2);
		audio.start();
		assertNotNull(audio.getAudioTrack());
		assertEquals(0, audio.exit());
		assertNull(audio.getAudioTrack());
	}
}
