/*
 * Tests MyFolderDB on a Robolectric application context. Each test starts from a store for user
 * "user1" that init() has primed. addFolder adds a folder and reads its new idx back with
 * getCategoryLastIdx, and addContent files a content row under that idx. Tests then call reinit()
 * to reload the in-memory categorys and contents lists before checking them, so the list checks
 * show what reached the tables.
 */
package draterio.inka.co.kr;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFolderDBTest {
	private Context context;
	private MyFolderDB db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// queriesAreScopedToTheUser later opens a second store under user2 with this same database
		// name, so both users share one set of tables.
		db = new MyFolderDB(context, "user1", "myFolderDBi");
		db.init();
	}

	/**
	 * Parent idx 1 is the seeded root row checked in the first test. setCategory only returns a
	 * boolean, so the new row's idx is read back with getCategoryLastIdx and copied onto the
	 * object for later helpers.
	 */
	private ItemCategory addFolder(MyFolderDB store, String name, int type) {
		ItemCategory cate = new ItemCategory(type, 0, "s_id", 1, 0, name, "none", "");
		assertTrue(store.setCategory(cate));
		cate.idx = store.getCategoryLastIdx();
		return cate;
	}

	private ItemContent addContent(MyFolderDB store, ItemCategory cate, String name) {
		// The folder idx goes into both the second and third constructor arguments. The path
		// "/data/" plus the name is the key that getContent(cate.idx, path) looks up later, and
		// the first test shows setContent sets a positive idx.
		ItemContent c = new ItemContent(1, cate.idx, cate.idx, name, "/data/" + name, 100, 0, 0, 0, 0);
		assertTrue(store.setContent(c));
		return c;
	}

	@Test
	public void storesListsUpdatesAndDeletesFoldersWithTheirContents() {
		// The root row has parent_idx -1 and idx 1. It exists before any setCategory call, so it
		// is created together with the database.
		Cursor root = db.getReadableDatabase().rawQuery("select idx, type, name, user_id from categoryTable where parent_idx=-1", null);
		assertTrue("root seeded on create", root.moveToFirst());
		assertEquals(1, root.getInt(0));
		assertEquals(context.getString(R.string.user_folder), root.getString(2));
		assertEquals("shared by all users", "", root.getString(3));
		root.close();

		ItemCategory cate = addFolder(db, "강의", 1);
		ItemContent content = addContent(db, cate, "a.mp4");
		assertTrue(content.idx > 0);
		// The seeded root is not in categorys, so one added folder gives a size of 1.
		db.reinit();
		assertEquals(1, db.categorys.size());
		assertEquals("강의", ((ItemCategory) db.categorys.get(0)).name);
		assertEquals(1, db.contents.size());

		content.playing_time = 1234;
		content.lms = 50;
		content.bookmark = 777;
		// The entry in contents is checked without calling reinit, so updateContentTime also
		// updates the in-memory list.
		db.updateContentTime(content);
		assertEquals(1234, ((ItemContent) db.contents.get(0)).playing_time);
		assertEquals(777, ((ItemContent) db.contents.get(0)).bookmark);
		assertEquals(1234, db.getContent(cate.idx, "/data/a.mp4").playing_time);

		cate.name = "새 이름";
		assertTrue(db.updateCategory(cate));
		assertEquals("새 이름", db.getCategory(cate.idx).name);

		// Deleting a type 1 folder also removes its content: afterwards getContent on its path
		// returns null.
		assertTrue(db.deleteCategory(cate));
		assertNull(db.getCategory(cate.idx));
		assertNull(db.getContent(cate.idx, "/data/a.mp4"));
		db.reinit();
		assertTrue(db.categorys.isEmpty());
		assertTrue(db.contents.isEmpty());
	}

	@Test
	public void categoryAll2ListsOnlySecondLevelFoldersOfTheUser() {
		ItemCategory cate = addFolder(db, "second", 1);
		// third's parent is the second-level folder, so it is one level too deep and
		// getSecondLevelCategoryAll must not count it.
		ItemCategory third = new ItemCategory(1, 0, "s_id", cate.idx, 0, "third", "none", "");
		db.setCategory(third);
		Cursor c = db.getSecondLevelCategoryAll();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// new ItemCategory(cursor, false) reads the row the cursor is on.
		assertEquals("second", new ItemCategory(c, false).name);
		c.close();
	}

	@Test
	public void existCategoryMatchesANameClashOrTheIdx() {
		ItemCategory cate = addFolder(db, "same", 1);
		ItemCategory probe = new ItemCategory(1, 0, "s_id", 1, 0, "same", "none", "");
		// No row has idx -1, so only the name can match here. After the rename, only the idx can
		// match.
		probe.idx = -1;
		assertTrue(db.existCategory(probe));
		probe.name = "other";
		assertFalse(db.existCategory(probe));
		probe.idx = cate.idx;
		assertTrue(db.existCategory(probe));
	}

	@Test
	public void bookmarkAndPlayedListCategoriesAreNeverDeleted() {
		ItemCategory cate = addFolder(db, "kept", 2);
		// deleteCategory reports success on a type 2 folder, yet the row stays in the table.
		assertTrue(db.deleteCategory(cate));
		assertNotNull(db.getCategory(cate.idx));
		assertTrue(db.deleteCategory(ItemCategory.CATE_IDX_PLAYED_LIST));
	}

	@Test
	public void contentDeleteFollowsInMemoryListAndMismatchedQueryGivesNull() {
		ItemCategory cate = addFolder(db, "f", 1);
		ItemContent a = addContent(db, cate, "a.mp3");
		addContent(db, cate, "b.mp3");
		db.reinit();
		assertEquals(2, db.contents.size());
		// deleteContent also drops the entry from contents, and getContentIdx returns -1 once no
		// row matches.
		db.deleteContent(a.idx);
		assertEquals(1, db.contents.size());
		assertEquals(-1, db.getContentIdx(cate.idx, "/data/a.mp3"));
		// Two values for one key, or a null key array, make getContent return null.
		assertNull(db.getContent(new String[] { "cate_idx" }, new String[] { "1", "2" }));
		assertNull(db.getContent(null, new String[] { "1" }));
	}

	@Test
	public void queriesAreScopedToTheUser() {
		ItemCategory cate = addFolder(db, "mine", 1);
		addContent(db, cate, "mine.mp4");
		// The first store is closed before user2 opens the same database. user1's rows stay hidden
		// from it until resetUserID switches users and both lists fill again.
		db.close();
		MyFolderDB other = new MyFolderDB(context, "user2", "myFolderDBi");
		other.init();
		assertTrue(other.categorys.isEmpty());
		assertTrue(other.contents.isEmpty());
		assertNull(other.getCategory(cate.idx));
		other.resetUserID("user1");
		assertEquals(1, other.categorys.size());
		assertEquals(1, other.contents.size());
	}
}
