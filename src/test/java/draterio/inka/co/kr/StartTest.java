/*
 * Checks SplashScreen's start-up: whether network type, the server's app version and the
 * auto-update setting lead on to MainScreen or to a dialog first. setUp installs Host and resets
 * AppState, and tearDown sets the server version back to 1. start() sets the network type and
 * builds the splash, and every check then goes through the local run() and
 * assertMainScreenStarted.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;
import stubs.StandInServer;
import testing.AppState;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.install();
		AppState.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		StandInServer.appVersion = 1;
		AppState.reset();
	}

	private SplashScreen start(int network) {
		AppState.network(app, network);
		ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class).setup();
		return c.get();
	}

	/** Runs the main looper, then gives the version check, which asks on its own thread, time to answer. */
	private void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// After the timed idle, up to 50 rounds of a 20 ms sleep and an idle, so at most about one
		// second of wall time. The loop stops as soon as an activity has been started or a dialog
		// is showing.
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null
				&& !(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private void assertMainScreenStarted(SplashScreen splash) {
		// getNextStartedActivity removes the intent it returns, so a later check sees only newer
		// starts. peekNextStartedActivity leaves the intent in place.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withWifiTheSplashGoesOnToMainScreenAfterItsDelay() {
		SplashScreen splash = start(ConnectivityManager.TYPE_WIFI);
		// With wifi the splash waits longer than 1000 ms but has started MainScreen by 1600 ms.
		run(1000);
		assertNull(shadowOf(app).peekNextStartedActivity());
		run(600);
		assertMainScreenStarted(splash);

		// A paused splash does not go on even after 2000 ms. Once resumed, it starts MainScreen
		// within 1600 ms.
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup().pause();
		run(2000);
		assertNull(shadowOf(app).peekNextStartedActivity());
		left.resume();
		run(1600);
		assertMainScreenStarted(left.get());
	}

	@Test
	public void noConnectionAndMobileDataWarnAndAnyButtonGoesOn() {
		// Network type -1 shows the no-connection dialog. The positive button still goes on to
		// MainScreen.
		SplashScreen splash = start(-1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_no_connection), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1600);
		assertMainScreenStarted(splash);

		// Mobile data shows the 3G warning instead.
		start(ConnectivityManager.TYPE_MOBILE);
		assertEquals(app.getString(R.string.dialog_3g_warning), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void higherServerVersionShowsTheUpdateDialog() {
		// Server version 3 against app version 1 holds back MainScreen and shows a dialog naming
		// both versions. The negative button goes on.
		StandInServer.appVersion = 3;
		SplashScreen splash = start(ConnectivityManager.TYPE_WIFI);
		run(1600);
		assertNull(shadowOf(app).peekNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(dialog).contains("Ver1 에서 Ver3"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		assertMainScreenStarted(splash);

		SplashScreen back = start(ConnectivityManager.TYPE_WIFI);
		run(1600);
		// Pressing back on the dialog also goes on.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		run(0);
		assertMainScreenStarted(back);

		// With auto-update stored as "0", no dialog appears despite version 3, and MainScreen
		// starts on time.
		Util.setSettingValue(app, app.getString(R.string.SET_KEY_AUTOUPDATE), "0");
		SplashScreen again = start(ConnectivityManager.TYPE_WIFI);
		run(1600);
		assertMainScreenStarted(again);
	}

	@Test
	public void updateButtonOpensTheMarket() {
		StandInServer.appVersion = 3;
		start(ConnectivityManager.TYPE_WIFI);
		run(1600);
		// The positive button opens the market page for this package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=draterio.inka.co.kr", market.getDataString());
	}
}
