/*
 * Drives the media player inside MainScreen under Robolectric. setUp puts the app online, adds a
 * course folder with a lesson folder under it, and writes two 64000-byte mp3 files into the
 * lesson's contents directory. Each file is registered through add. Tests reach the lesson through
 * the folder tab with openLesson, start a row with startPlaying, and move time forward with play.
 * Checks read the main activity's views through v and text, the controller's mplayer position, and
 * the rows saved in the store.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import demo.inka.co.kr.DemoMainScreen;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;
import testing.AppState;
import static testing.Ui.*;
import testing.TestFiles;

/** The player (J10), the played list (J11), bookmarks (J12) and the demo screen (J14). */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
	private MainScreen main;
	private MyFolderDB db;
	private ItemCategory lesson;
	private ItemContent first, second;

	@Before
	public void setUp() throws Exception {
		AppState.online();
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		db = G.getMyFolderDB();
		// course hangs from parent -1, like the root row. lesson is created under course, and its
		// idx is read back with getCategoryLastIdx.
		ItemCategory course = new ItemCategory(0, 0, "0", -1, 1, "강좌", "", "");
		db.setCategory(course);
		lesson = new ItemCategory(0, 0, "0", db.getCategoryLastIdx(), 0, "1강", "", "");
		db.setCategory(lesson);
		lesson.idx = db.getCategoryLastIdx();
		// The files go under the base path in contents/<lesson idx>.
		File dir = new File(G.getBasePath(main), "contents/" + lesson.idx);
		// second is written first, so first belongs to c.mp3. The list shows c.mp3 at row 0 and
		// b.mp3 at row 1.
		second = add(TestFiles.plain(dir, "b.mp3", 64000));
		first = add(TestFiles.plain(dir, "c.mp3", 64000));
		// Reloads the store's lists so they include the two new rows.
		db.reinit();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private ItemContent add(File file) {
		// The length is cast from long to int. The 64000-byte test files show a 4000 ms duration
		// in the player.
		ItemContent c = new ItemContent(1, lesson.idx, lesson.idx, file.getName(), file.getPath(), (int) file.length(), 0, 0, 0, 0);
		db.setContent(c);
		// c.idx is read right after setContent, which sets it, and passed to G.insertCateInfo with
		// the lesson idx.
		G.insertCateInfo(main, lesson.idx, c.idx);
		return c;
	}

	/** Lets the player's time ticks (a real timer) arrive while media time goes on. */
	static void play(long ms) throws InterruptedException {
		// play(1500) loops for t = 0, 500 and 1000. That makes three steps: 1800 ms of real sleep
		// and 1500 ms of looper time.
		for (long t = 0; t < ms; t += 500) {
			Thread.sleep(600);
			run(500);
		}
	}

	private MyContentView openLesson() {
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_FOLDER);
		run(10);
		// The folder tab hosts a list of screens. Tapping row 0 of the current one opens the
		// lesson, and MyContentView becomes the current screen.
		MyFolderScreen folders = (MyFolderScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_FOLDER);
		tap((ListBaseActivity) folders.getCurrentActivity(), 0);
		return (MyContentView) folders.getCurrentActivity();
	}

	static void tap(ListBaseActivity screen, int position) {
		android.widget.ListView list = screen.GetListView();
		// performItemClick needs a row view, so one is built from the adapter. The position is
		// also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		run(10);
	}

	private View v(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void touch(int id, int action) {
		// Sends one touch at (1,1) with equal down and event times. A hold is an ACTION_DOWN now
		// and the matching ACTION_UP later.
		v(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	private MediaPlayerController controller(MyContentView screen) {
		return screen.mplayerView;
	}

	private int position(MyContentView screen) {
		// The player's current time in milliseconds.
		return controller(screen).mplayer.getCurrentTime();
	}

	/** Taps a row and waits until the player has opened the file and started. */
	private MyContentView startPlaying(MyContentView screen, int row) {
		tap(screen, row);
		// The play area must be visible right after the tap, before the file has started.
		assertEquals(View.VISIBLE, v(R.id.MyMediaPlayArea).getVisibility());
		waitPlaying(screen);
		return screen;
	}

	private void waitPlaying(MyContentView screen) {
		// Polls up to 40 times, 100 ms apart, until mplayer exists, is playing and the next button
		// is enabled. The assertion after the loop fails if it never starts.
		for (int i = 0; i < 40 && !(controller(screen).mplayer != null && controller(screen).mplayer.isPlaying() && v(R.id.nextBtn).isEnabled()); i++)
			run(100);
		assertTrue(controller(screen).mplayer.isPlaying());
	}

	@Test
	public void playsResumesAndSavesTimeAndProgressOnDone() throws Exception {
		// A saved time of 1000 ms on a 4000 ms file, so playback should resume partway through.
		first.playing_time = 1000;
		db.updateContentTime(first);
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		assertEquals("00:00:04", text(R.id.playingTimeLb));
		assertEquals(4000, ((SeekBar) v(R.id.timeSb)).getMax());
		assertTrue(((ToggleButton) v(R.id.playPauseBtn)).isChecked());
		assertTrue(controller(screen).mplayer.isPlaying());
		int start = position(screen);
		assertEquals("resumed at the saved time", 1000, start, 200);
		play(1500);
		// Example: a start of 1000 plus 1500 of play gives 2500 ms, shown as 00:00:02. The seek
		// bar follows the timer ticks, so it may trail by up to 510 ms.
		assertEquals(start + 1500, position(screen), 10);
		assertEquals("00:00:02", text(R.id.currentTimeLb));
		assertEquals(start + 1500, ((SeekBar) v(R.id.timeSb)).getProgress(), 510);

		// The platform player is captured before playDone because closing drops the controller's
		// mplayer. END is the shadow's state once it has been released.
		android.media.MediaPlayer platform = ReflectionHelpers.getField(controller(screen).mplayer, "m_MediaPlayer");
		v(R.id.playDone).performClick();
		run(10);
		assertEquals(View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(platform).getState());
		ItemContent saved = db.getContent(lesson.idx, first.path);
		// Closing saves the position to within one tick, and a watched share lms above zero.
		assertEquals(start + 1500, saved.playing_time, 510);
		assertTrue("some of it was watched", saved.lms > 0);
		// After UpdateList, the row's start label shows lms followed by a percent sign.
		screen.UpdateList(false);
		android.widget.ListView list = screen.GetListView();
		assertEquals(saved.lms + "%", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listCellStartT)).getText().toString());
	}

	@Test
	public void resumeNearTheEndStartsAgainAndCompletionClosesThePlayer() throws Exception {
		// 3950 ms is 50 ms short of the end, so playback starts again near 0 instead of resuming.
		first.playing_time = 3950;
		db.updateContentTime(first);
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		assertTrue(position(screen) < 300);
		// Playing past the end closes the player and stores playing_time 0.
		play(4000);
		run(1000);
		assertEquals(View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
		assertEquals(0, db.getContent(lesson.idx, first.path).playing_time);

		startPlaying(screen, 0);
		// Holding next moves forward until the end closes the player while the button is still
		// down. The UP that follows ends the hold.
		touch(R.id.nextBtn, MotionEvent.ACTION_DOWN);
		play(3000);
		run(2000);
		assertEquals("held ▶▶ reached the end and closed", View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
		touch(R.id.nextBtn, MotionEvent.ACTION_UP);
	}

	@Test
	public void repeatCountCyclesItsImagesAndReplaysOnCompletion() throws Exception {
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		// Starting from the 1 image, each click moves to 2, 3, 4, 5 and back to 1. Five clicks
		// bring m_nRepeatCount back to 0.
		int[] images = { R.drawable.repeat_num_2, R.drawable.repeat_num_3, R.drawable.repeat_num_4, R.drawable.repeat_num_5, R.drawable.repeat_num_1 };
		for (int image : images) {
			v(R.id.repeatNumberBtn).performClick();
			assertEquals(image, shadowOf(((android.widget.ImageView) v(R.id.imgMeRCNum)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(0, controller(screen).m_nRepeatCount);
		// A sixth click selects 2 again. The first completion then replays the file and the count
		// returns to 0, and the next completion closes the player.
		v(R.id.repeatNumberBtn).performClick();
		play(4000);
		run(1300);
		assertEquals("replayed once", View.VISIBLE, v(R.id.MyMediaPlayArea).getVisibility());
		assertEquals(0, controller(screen).m_nRepeatCount);
		assertTrue(controller(screen).mplayer.isPlaying());
		play(4000);
		run(1000);
		assertEquals(View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
	}

	@Test
	public void abRepeatLoopsBackBeforeBAndIsRefusedForMp3OnOpenCore() throws Exception {
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		play(500);
		int a = position(screen);
		// The first touch on the repeat area sets A at the current position. The second, a second
		// later, sets B 1000 ms on and seeks back to A.
		touch(R.id.ctrlRepeatArea, MotionEvent.ACTION_DOWN);
		play(1000);
		touch(R.id.ctrlRepeatArea, MotionEvent.ACTION_DOWN);
		run(10);
		assertEquals(a, controller(screen).contentItem.start_time);
		assertEquals(a + 1000, controller(screen).contentItem.end_time, 10);
		assertEquals(a, position(screen), 10);
		// Without the loop, 1500 ms of play would carry the position past B.
		play(1500);
		assertTrue("looped back before B", position(screen) < a + 1000);
		// A third touch clears the loop, and end_time goes back to -1.
		touch(R.id.ctrlRepeatArea, MotionEvent.ACTION_DOWN);
		assertEquals(-1, controller(screen).contentItem.end_time);

		// With SDK_INT forced to 8, setting A on this mp3 is refused with the alert_opencore toast
		// and start_time stays -1. The finally block puts the field back to 35 for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		try {
			touch(R.id.ctrlRepeatArea, MotionEvent.ACTION_DOWN);
			assertEquals(main.getString(R.string.alert_opencore), ShadowToast.getTextOfLatestToast());
			assertEquals(-1, controller(screen).contentItem.start_time);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void controlsSeekStepFullScreenAndCalls() throws Exception {
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		v(R.id.playPauseBtn).performClick();
		assertFalse(controller(screen).mplayer.isPlaying());
		v(R.id.playPauseBtn).performClick();
		assertTrue(controller(screen).mplayer.isPlaying());

		// The hold is released only after 2000 ms, and the position was well under 10 s, so
		// clamping leaves it at 0.
		touch(R.id.prevBtn, MotionEvent.ACTION_DOWN);
		run(2000);
		assertEquals("held: 10 s back, not before the start", 0, position(screen), 50);
		touch(R.id.prevBtn, MotionEvent.ACTION_UP);

		SeekBar bar = (SeekBar) v(R.id.timeSb);
		// A progress set between start and stop tracking is applied as a seek when tracking stops,
		// here to 3000 ms.
		controller(screen).onStartTrackingTouch(bar);
		bar.setProgress(3000);
		controller(screen).onStopTrackingTouch(bar);
		run(10);
		assertEquals(3000, position(screen), 50);

		TelephonyManager phone = (TelephonyManager) screen.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// A ringing call pauses and going idle resumes. Once the user has paused, an offhook and
		// idle pair leaves the player paused.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(controller(screen).mplayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(controller(screen).mplayer.isPlaying());
		v(R.id.playPauseBtn).performClick();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse("a later call keeps the user's pause", controller(screen).mplayer.isPlaying());
		v(R.id.playPauseBtn).performClick();

		v(R.id.fullScreenBtn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		android.content.res.Configuration landscape = new android.content.res.Configuration(main.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		// mCalled is cleared first, so only this call can set it true.
		ReflectionHelpers.setField(screen, "mCalled", false);
		// The configuration change is handed in by hand, through main.
		main.onConfigurationChanged(landscape);
		assertTrue("the contents screen lets Activity take the change too", (Boolean) ReflectionHelpers.getField(screen, "mCalled"));
		assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, v(R.id.videoArea).getLayoutParams().height);
		// The first back leaves full screen and asks for portrait. The second back closes the
		// player.
		screen.onBackPressed();
		assertFalse("back leaves full screen first", ((ToggleButton) v(R.id.fullScreenBtn)).isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		screen.onBackPressed();
		assertEquals(View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
	}

	@Test
	public void prevAndNextMoveThroughTheListToItsEnds() throws Exception {
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		// At row 0, prev shows a toast at the head of the list instead of moving.
		touch(R.id.prevBtn, MotionEvent.ACTION_DOWN);
		touch(R.id.prevBtn, MotionEvent.ACTION_UP);
		assertEquals("리스트의 처음입니다.", ShadowToast.getTextOfLatestToast());
		// next moves to row 1, which is b.mp3 (second). A further next past the last row shows the
		// end-of-list toast.
		touch(R.id.nextBtn, MotionEvent.ACTION_DOWN);
		touch(R.id.nextBtn, MotionEvent.ACTION_UP);
		waitPlaying(screen);
		assertEquals("b.mp3", text(R.id.playerTitleLb));
		assertEquals(second.idx, controller(screen).contentItem.idx);
		touch(R.id.nextBtn, MotionEvent.ACTION_DOWN);
		touch(R.id.nextBtn, MotionEvent.ACTION_UP);
		assertEquals("리스트의 마지막입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drmWithoutLicenceMissingFilesAndSilentSourcesAreRefused() throws Exception {
		// d.mp4 is a DRM file for lecture_9 with no licence. It becomes row 0, which moves c.mp3
		// to row 1 and b.mp3 to row 2.
		File drm = TestFiles.drm(new File(G.getBasePath(main), "contents/" + lesson.idx), "d.mp4", "lecture_9", 64000);
		add(drm);
		db.reinit();
		MyContentView screen = openLesson();
		// Tapping it shows a toast with ErrorCode -5, closes the play area and leaves mplayer
		// null.
		tap(screen, 0);
		run(600);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ErrorCode -5"));
		assertEquals(View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
		assertNull("the failed player is released", controller(screen).mplayer);

		// With b.mp3 deleted from disk, its row shows ErrorCode -4.
		new File(second.path).delete();
		tap(screen, 2);
		run(600);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ErrorCode -4"));

		// From here on, every source reports a 4000 ms duration with a preparation delay of -1,
		// which in Robolectric's shadow means preparation never finishes by itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, -1));
		tap(screen, 1);
		run(600);
		// Waiting 600 ms still leaves the play area open. Only after the 20000 ms run does it
		// close, with the failure toast naming c.mp3.
		assertEquals(View.VISIBLE, v(R.id.MyMediaPlayArea).getVisibility());
		run(20000);
		assertEquals("the watchdog closed it", View.GONE, v(R.id.MyMediaPlayArea).getVisibility());
		assertEquals("'c.mp3' 파일 재생에 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playedListAndContinueButton() throws Exception {
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_PLAYED);
		run(10);
		MyContentView screen = openLesson();
		// b.mp3 is played and closed first, then c.mp3. The played list puts the most recent one
		// first, so first.idx is at index 0 and second.idx at index 1.
		startPlaying(screen, 1);
		v(R.id.playDone).performClick();
		run(600);
		startPlaying(screen, 0);
		v(R.id.playDone).performClick();
		run(600);
		int[] played = G.readCateInfo(main, ItemCategory.CATE_IDX_PLAYED_LIST);
		assertEquals(first.idx, played[0]);
		assertEquals(second.idx, played[1]);

		// The progress before continuing, so the check at the end can show that it grew.
		int lms = db.getContent(lesson.idx, first.path).lms;
		// Continue fills the played list screen most recent first and starts that first entry in
		// the played list's own player.
		main.findViewById(R.id.btnContinuePlay).performClick();
		run(10);
		PlayedListScreen list = (PlayedListScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_PLAYED);
		assertEquals(first.name, ((ItemContent) list.GetListDatas().get(0)).name);
		assertEquals(second.name, ((ItemContent) list.GetListDatas().get(1)).name);
		assertEquals(View.VISIBLE, v(R.id.MyMediaPlayArea).getVisibility());
		waitPlaying(list);
		assertEquals(first.name, text(R.id.playerTitleLb));
		play(2000);
		v(R.id.playDone).performClick();
		// No run comes between playDone and these checks, so both the stop and the saving happen
		// during the click.
		assertNull("the played list's player stopped", list.mplayerView.mplayer);
		assertTrue("and saved its progress", db.getContent(lesson.idx, first.path).lms > lms);
	}

	@Test
	public void bookmarkStoresTheTimeAndPlaysFromIt() throws Exception {
		MyContentView screen = openLesson();
		startPlaying(screen, 0);
		play(1500);
		// A long click on row 0 and then the bookmark menu item ask for confirmation and pause
		// playback while the question is open.
		screen.onItemLongClick(0, screen.GetListDatas());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuBookMark));
		assertFalse("paused while asking", controller(screen).mplayer.isPlaying());
		// Confirming resumes play and puts first.idx at the head of the bookmark category. The
		// stored time is within 600 ms of the 1500 ms played.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(10);
		assertTrue("playing again", controller(screen).mplayer.isPlaying());
		assertEquals(first.idx, G.readCateInfo(main, ItemCategory.CATE_IDX_BOOKMARK)[0]);
		int time = MyBookmarkView.getBookmarkTimeByIndex(0);
		assertEquals(1500, time, 600);
		// The player is closed and the lesson left, which returns to the folder list that holds
		// the bookmark button.
		v(R.id.playDone).performClick();
		screen.onBackPressed();
		run(10);

		MyFolderScreen folders = (MyFolderScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_FOLDER);
		folders.getCurrentActivity().findViewById(R.id.btnBookMark).performClick();
		run(10);
		MyBookmarkView bookmarks = (MyBookmarkView) folders.getCurrentActivity();
		assertEquals(first.name, ((ItemContent) bookmarks.GetListDatas().get(0)).name);
		tap(bookmarks, 0);
		// Polls up to 30 times, 100 ms apart, for the bookmark's player to start. It then begins
		// within 200 ms of the stored time.
		for (int i = 0; i < 30 && !(bookmarks.mplayerView.mplayer != null && bookmarks.mplayerView.mplayer.isPlaying()); i++)
			run(100);
		assertEquals(time, position(bookmarks), 200);
	}

	@Test
	public void demoPlaysTheNamedUrlThroughTheStandIn() throws Exception {
		DemoMainScreen demo = Robolectric.buildActivity(DemoMainScreen.class).setup().get();
		// The two 600 ms runs give the demo file time to load and start.
		demo.findViewById(R.id.btnLoadNcgFile).performClick();
		run(600);
		run(600);
		assertEquals(View.VISIBLE, demo.findViewById(R.id.MyMediaPlayArea).getVisibility());
		assertEquals("00:00:03", ((TextView) demo.findViewById(R.id.playingTimeLb)).getText().toString());
		play(3000);
		run(1000);
		assertEquals(View.GONE, demo.findViewById(R.id.MyMediaPlayArea).getVisibility());
		// DEMO_SIZE at NexPlayer.BYTES_PER_SECOND comes to 3000 ms, which is why the time label
		// reads 00:00:03 and play(3000) plus one second reaches the end.
		assertEquals(StandInServer.DEMO_SIZE * 1000 / com.pelvelia.nexplayerengine.NexPlayer.BYTES_PER_SECOND, 3000);
	}
}
