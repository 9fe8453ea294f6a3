/*
 * Drives the folder tab of MainScreen using folders and contents written straight into the shared
 * folder database, then taps, long-taps and picks menu items as a user would. Each test fills the
 * database, calls db.reinit, and only then opens the tab. Screens stack inside the tab's
 * navigation controller, so top returns whichever screen is showing. Every action is followed by a
 * short looper run so that screen pushes and dialogs take effect before the asserts.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import code.inka.co.kr.CustomListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import testing.AppState;
import static testing.Ui.*;
import testing.TestFiles;

/** My folder (J7), a folder's contents (J8) and choosing contents (J9), run from MainScreen's folder tab. */
@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {
	private MainScreen main;
	private MyFolderScreen folders;
	private MyFolderDB db;

	@Before
	public void setUp() throws Exception {
		AppState.online();
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		db = G.getMyFolderDB();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private void openFolderTab() {
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_FOLDER);
		run(10);
		// The screen is fetched only after the tab switch and a looper run, so it refers to the
		// activity the tab actually started.
		folders = (MyFolderScreen) main.getLocalActivityManager().getActivity(MainScreen.TAB_FOLDER);
	}

	private ListBaseActivity top() {
		return (ListBaseActivity) folders.getCurrentActivity();
	}

	/**
	 * The new category's idx is read back with getCategoryLastIdx. In these tests, type 1 folders
	 * show the user_folder label, while deleting a type 0 folder also deletes its files on disk.
	 */
	private ItemCategory folder(int type, int parent, int hasSub, String name) {
		ItemCategory cate = new ItemCategory(type, 0, "s_id", parent, hasSub, name, "none", "intro");
		db.setCategory(cate);
		cate.idx = db.getCategoryLastIdx();
		return cate;
	}

	private ItemContent content(ItemCategory cate, File file) {
		// The content row takes the category idx twice and the file length cast to int. Its idx is
		// then inserted at the front of the folder's index file, so contents added later are
		// listed first.
		ItemContent c = new ItemContent(1, cate.idx, cate.idx, file.getName(), file.getPath(), (int) file.length(), 0, 0, 0, 0);
		db.setContent(c);
		G.insertCateInfo(main, cate.idx, c.idx);
		return c;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the test can read what the list would show
		// without laying the list out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListBaseActivity screen, int position) {
		CustomListView list = screen.GetListView();
		list.performItemClick(row(list, position), position, position);
		run(10);
	}

	private static void longTap(ListBaseActivity screen, int position) {
		CustomListView list = screen.GetListView();
		// Calls the long-click listener directly with a built row, which selects that item for the
		// options menu.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		run(10);
	}

	private static Menu menu(ListBaseActivity screen) {
		// Calls onCreateOptionsMenu and then onPrepareOptionsMenu, the same order Android uses, so
		// the enabled flags reflect the current selection.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static boolean[] enabled(Menu menu) {
		boolean[] e = new boolean[menu.size()];
		for (int i = 0; i < e.length; i++)
			e[i] = menu.getItem(i).isEnabled();
		return e;
	}

	private static void enterFolderName(String name) {
		((EditText) dialog().findViewById(R.id.ed_folder_name)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static ArrayList<String> names(ListBaseActivity screen) {
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : screen.GetListDatas())
			names.add(o instanceof ItemCategory ? ((ItemCategory) o).name : ((ItemContent) o).name);
		return names;
	}

	@Test
	public void myFolderListsOpensAndCreatesFolders() {
		ItemCategory course = folder(0, -1, 1, "강좌");
		ItemCategory lesson = folder(0, course.idx, 1, "1강");
		folder(0, lesson.idx, 0, "1강-1");
		// A user folder under parent 1, separate from the course chain 강좌 > 1강 > 1강-1.
		ItemCategory mine = folder(1, 1, 0, "내 폴더1");
		db.reinit();
		openFolderTab();

		MyFolderView root = (MyFolderView) top();
		ArrayList<String> names = names(root);
		// The root lists the user folder first and then 1강, not its parent 강좌. A row's second text
		// line holds the parent's name for 1강 and the user_folder string for the user folder.
		assertEquals("내 폴더1", names.get(0));
		assertEquals("1강", names.get(1));
		assertNull("blank filler rows", names.get(2));
		View cell = row(root.GetListView(), 1);
		assertEquals("1강", ((TextView) cell.findViewById(R.id.listCellName)).getText().toString());
		assertEquals("강좌", ((TextView) cell.findViewById(R.id.listCellNameEx)).getText().toString());
		assertEquals(main.getString(R.string.user_folder),
				((TextView) row(root.GetListView(), 0).findViewById(R.id.listCellNameEx)).getText().toString());

		// Tapping a folder that has sub-folders pushes another MyFolderView titled with its name.
		// Back pops it and returns to the same root instance.
		tap(root, 1);
		MyFolderView sub = (MyFolderView) top();
		assertNotSame(root, sub);
		assertEquals("1강", sub.lbTitle.getText().toString());
		assertEquals("1강-1", names(sub).get(0));
		sub.onBackPressed();
		run(10);
		assertSame(root, top());

		// Tapping a user folder opens MyContentView for that folder's idx.
		tap(root, 0);
		assertTrue(top() instanceof MyContentView);
		assertEquals(mine.idx, ((MyContentView) top()).m_nCateIdx);
		top().onBackPressed();
		run(10);

		// Add creates a type 1 folder with parent 1 under the typed name and goes straight to
		// choosing contents for it.
		root.btnAdd.performClick();
		run(10);
		enterFolderName("새 폴더");
		MyFolderInsertContentView insert = (MyFolderInsertContentView) top();
		assertEquals("새 폴더", insert.lbTitle.getText().toString());
		assertTrue(db.existCategory(new ItemCategory(1, -1, "", 1, 0, "새 폴더", "", "")));
	}

	@Test
	public void folderNamesAreChecked() {
		folder(1, 1, 0, "있는 폴더");
		db.reinit();
		openFolderTab();
		// Each case pairs a typed name with the string resource of the message it must raise:
		// blank, 64 characters, a backslash, an apostrophe, and an existing name, also with spaces
		// around it. The last case shows names are trimmed before the duplicate check, and after
		// every refusal the folder list stays on top.
		String[][] cases = { { "  ", "empty_folder_name" }, { new String(new char[64]).replace('\0', 'a'), "too_long_folder_name" },
				{ "a\\b", "not_support_char" }, { "it's", "not_support_char" }, { "있는 폴더", "exist_category" },
				{ " 있는 폴더 ", "exist_category" } };
		for (String[] c : cases) {
			top().btnAdd.performClick();
			run(10);
			enterFolderName(c[0]);
			int id = main.getResources().getIdentifier(c[1], "string", main.getPackageName());
			assertEquals(c[0], main.getString(id), message());
			assertTrue(top() instanceof MyFolderView);
		}
	}

	@Test
	public void menuFollowsTheSelectionAndActsOnIt() throws Exception {
		ItemCategory course = folder(0, -1, 1, "강좌");
		ItemCategory lesson = folder(0, course.idx, 0, "1강");
		File media = TestFiles.plain(new File(G.getBasePath(main), "contents/" + lesson.idx), "a.mp4", 1000);
		content(lesson, media);
		folder(1, 1, 0, "내 폴더1");
		db.reinit();
		openFolderTab();
		MyFolderView root = (MyFolderView) top();

		// The flags follow the menu's item order. With nothing selected only the first is enabled;
		// a selected user folder enables the first four, and a course folder only the second and
		// fourth.
		assertArrayEquals(new boolean[] { true, false, false, false, false }, enabled(menu(root)));
		longTap(root, 0);
		assertArrayEquals(new boolean[] { true, true, true, true, false }, enabled(menu(root)));
		root.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuRename));
		run(10);
		enterFolderName("바꾼 이름");
		assertEquals("바꾼 이름", names(root).get(0));

		longTap(root, 1);
		assertArrayEquals(new boolean[] { false, true, false, true, false }, enabled(menu(root)));
		// Classroom on the course folder asks for confirmation, then saves that folder's idx as
		// the my-class setting.
		root.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuClassroom));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.valueOf(lesson.idx), Util.getSettingValue(main, main.getString(R.string.SET_KEY_MY_CLASS_IDX)));

		longTap(root, 1);
		// Deleting the course folder shows is_del_category with its name. On OK its files and
		// database row are removed, and its list slot becomes a filler row.
		root.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuDel));
		assertEquals(String.format(main.getString(R.string.is_del_category), "1강"), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse("a downloaded folder's files go too", media.exists());
		assertNull(db.getCategory(lesson.idx));
		assertEquals("바꾼 이름", names(root).get(0));
		assertNull(names(root).get(1));
	}

	@Test
	public void bookmarkButtonAndBackAtTheRoot() {
		openFolderTab();
		// The bookmark button pushes MyBookmarkView. The first back pops it, and the second back,
		// at the root, asks confirm_end instead of leaving.
		top().findViewById(R.id.btnBookMark).performClick();
		run(10);
		assertTrue(top() instanceof MyBookmarkView);
		top().onBackPressed();
		run(10);
		top().onBackPressed();
		assertEquals(main.getString(R.string.confirm_end), message());
	}

	@Test
	public void contentsAreListedDeletedAndBookmarked() throws Exception {
		ItemCategory course = folder(0, -1, 1, "강좌");
		ItemCategory lesson = folder(0, course.idx, 0, "1강");
		File dir = new File(G.getBasePath(main), "contents/" + lesson.idx);
		File a = TestFiles.plain(dir, "a.mp3", 1000), b = TestFiles.plain(dir, "b.mp3", 1000);
		// a.mp3.lms sits beside a.mp3 and must be deleted along with it. b is also saved as the
		// played item, to check that deleting it takes it off the played list.
		File lms = TestFiles.plain(dir, "a.mp3.lms", 10);
		ItemContent ca = content(lesson, a);
		PlayedListScreen.setPlayedList(main, content(lesson, b));
		db.reinit();
		openFolderTab();
		tap(top(), 0);
		MyContentView contents = (MyContentView) top();
		// b.mp3 is listed first because it was inserted last, and each row's extra text is the
		// folder's name.
		assertEquals(java.util.Arrays.asList("b.mp3", "a.mp3"), names(contents).subList(0, 2));
		assertEquals("1강", ((TextView) row(contents.GetListView(), 0).findViewById(R.id.listCellExt)).getText().toString());

		longTap(contents, 1);
		// Bookmarking the second row, a.mp3, puts its idx at the front of the bookmark category's
		// index file.
		contents.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuBookMark));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ca.idx, G.readCateInfo(main, ItemCategory.CATE_IDX_BOOKMARK)[0]);

		// Deleting a.mp3 removes its file, its .lms file and its database row. It also leaves a
		// blank row after b.mp3 and shows done_del with the file name.
		longTap(contents, 1);
		contents.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuDel));
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertFalse(lms.exists());
		assertEquals(-1, db.getContentIdx(lesson.idx, a.getPath()));
		assertEquals(java.util.Arrays.asList("b.mp3", ""), names(contents).subList(0, 2));
		assertEquals(String.format(main.getString(R.string.done_del), "a.mp3"), ShadowToast.getTextOfLatestToast());

		// Delete without a new long-tap removes b.mp3, the only content left. That empties the
		// folder's index file and takes b.mp3 off the played tab.
		contents.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuDel));
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(b.exists());
		assertEquals("", names(contents).get(0));
		assertEquals(0, G.readCateInfo(main, lesson.idx)[0]);
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_PLAYED);
		run(10);
		assertFalse(names((ListBaseActivity) main.getLocalActivityManager().getActivity(MainScreen.TAB_PLAYED)).contains("b.mp3"));
		main.getTabHost().setCurrentTabByTag(MainScreen.TAB_FOLDER);

		// Classroom from the content view saves the idx of the open folder.
		contents.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuClassroom));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.valueOf(lesson.idx), Util.getSettingValue(main, main.getString(R.string.SET_KEY_MY_CLASS_IDX)));
	}

	@Test
	public void userFolderIsRenamedAndGetsContentsChosen() throws Exception {
		ItemCategory course = folder(0, -1, 1, "강좌");
		ItemCategory lesson = folder(0, course.idx, 0, "1강");
		File dir = new File(G.getBasePath(main), "contents/" + lesson.idx);
		ItemContent ca = content(lesson, TestFiles.plain(dir, "a.mp3", 1000));
		ItemContent cb = content(lesson, TestFiles.plain(dir, "b.mp3", 1000));
		ItemCategory mine = folder(1, 1, 0, "내 폴더1");
		// The user folder's index file holds only b's idx, so the folder lists b.mp3 and then a
		// filler row.
		G.writeCateInfo(main, mine.idx, new int[] { cb.idx });
		db.reinit();
		openFolderTab();
		tap(top(), 0);
		MyContentView contents = (MyContentView) top();
		assertEquals(java.util.Arrays.asList("b.mp3", ""), names(contents).subList(0, 2));

		contents.onOptionsItemSelected(new RoboMenuItem(R.id.optMenuRename));
		run(10);
		// The name is typed with spaces around it and is stored trimmed, both in the title and in
		// the database.
		enterFolderName(" 바꾼 폴더 ");
		assertEquals("바꾼 폴더", contents.lbTitle.getText().toString());
		assertEquals("바꾼 폴더", db.getCategory(mine.idx).name);

		contents.btnAdd.performClick();
		// The 400 ms run lets the chooser open and show select_items. The chooser lists every
		// content of the course folder.
		run(400);
		MyFolderInsertContentView insert = (MyFolderInsertContentView) top();
		assertEquals(main.getString(R.string.select_items), message());
		assertEquals(java.util.Arrays.asList("a.mp3", "b.mp3"), names(insert).subList(0, 2));
		View first = row(insert.GetListView(), 0);
		// b.mp3 starts checked because it is already in the folder, so tapping both rows checks
		// a.mp3 and unchecks b.mp3. The first row's check image is compared by its resource id.
		insert.GetListView().performItemClick(first, 0, 0);
		insert.GetListView().performItemClick(row(insert.GetListView(), 1), 1, 1);
		assertEquals(shadowOf(main.getResources().getDrawable(R.drawable.btn_check_buttonless_on)).getCreatedFromResId(),
				shadowOf(((ImageView) first.findViewById(R.id.listCellCheck)).getDrawable()).getCreatedFromResId());
		insert.findViewById(R.id.btnMenuDone).performClick();
		// Done saves the choice and pops back to the same content view. The index file then holds
		// a's idx followed by the 0 end.
		run(3000);
		assertSame(contents, top());
		assertEquals(ca.idx, G.readCateInfo(main, mine.idx)[0]);
		assertEquals(0, G.readCateInfo(main, mine.idx)[1]);
		assertEquals(java.util.Arrays.asList("a.mp3", ""), names(contents).subList(0, 2));
	}
}
