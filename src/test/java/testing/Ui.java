package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;

/** The main looper's time and the dialog on screen, as the tests drive them. */
public final class Ui {
	private Ui() {
	}

	public static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The latest dialog created, which may already be dismissed.
	 */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/**
	 * The 10 ms run lets work posted by the click finish.
	 */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		run(10);
	}
}
