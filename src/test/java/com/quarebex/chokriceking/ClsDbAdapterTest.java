/*
 * Exercises ClsDbAdapter on a fresh database opened before each test. It covers creating,
 * fetching, counting and deleting recipe rows. It also covers comments, which live apart from
 * recipes and rejoin them by id. Finally it covers the joined queries built from a ContentValues
 * filter. The create helper fixes every field except id, name and category, so rows differ only
 * where a test cares.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database calls on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class ClsDbAdapterTest {
	private ClsDbAdapter db;

	@Before
	public void setUp() {
		db = new ClsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	private long create(String id, String name, String category) {
		// Bias 1.5f is the last argument. The call returns the new row id, which equals the id
		// passed, or -1 when that id already exists.
		return db.createRecipeRcd(id, name, category, "炒", "粵菜", "雞", "低", "10分鐘", "鹹", "雞", "", "", "", "", "", "", "", "1", "12", 1.5f);
	}

	private static String names(Cursor c) {
		StringBuilder names = new StringBuilder();
		// Walks the whole cursor and concatenates names, so one string checks both which rows came
		// back and their order.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			names.append(c.getString(c.getColumnIndexOrThrow("name")));
		}
		return names.toString();
	}

	@Test
	public void recipesAreCreatedFetchedCountedAndDeleted() {
		assertEquals(0, db.fetchDBRecordCount());
		assertEquals(5, create("5", "B", "小菜"));
		assertEquals(2, create("2", "A", "小菜"));
		assertEquals("an id that exists fails", -1, create("5", "C", "小菜"));
		assertEquals(2, db.fetchDBRecordCount());

		// The cursor is read without moving it, so fetchRecipeRcd leaves it on its first row; an
		// unknown id gives a cursor with no rows.
		Cursor c = db.fetchRecipeRcd(5);
		assertEquals("B", c.getString(c.getColumnIndexOrThrow("name")));
		assertEquals(1.5f, c.getFloat(c.getColumnIndexOrThrow("bias")), 0.001);
		assertEquals(0, db.fetchRecipeRcd(99).getCount());
		// Ids 2 and 5 were created as A and B, and come back as "AB".
		assertEquals("AB", names(db.fetchRecipeRcdAll()));

		// A delete returns true only when a row went, so deleting the same id twice, or an already
		// empty table, gives false.
		assertTrue(db.deleteRecipeRcd(2));
		assertFalse(db.deleteRecipeRcd(2));
		assertTrue(db.deleteRecipeRcdAll());
		assertFalse(db.deleteRecipeRcdAll());
		assertEquals(0, db.fetchDBRecordCount());
	}

	@Test
	public void aCommentIsInsertedThenUpdatedAndOutlivesItsRecipe() {
		create("1", "A", "小菜");
		// The first call creates the comment with rating 4, and the second replaces it with
		// favorite "yes" and rating 2. Remarks passed as null in both calls read back as
		// ClsDbAdapter.DB_Default.
		assertTrue(db.updateRecipeCommentByRowID(1, null, 4, null));
		assertTrue(db.updateRecipeCommentByRowID(1, "yes", 2, null));
		// Deleting all recipes leaves the comment rows, so the recreated recipe 1 joins to its old
		// comment again.
		db.deleteRecipeRcdAll();
		create("1", "A", "小菜");

		Cursor c = db.fetchRecipeNCommentRcd(null);
		assertEquals(1, c.getCount());
		assertEquals(2, c.getInt(c.getColumnIndexOrThrow("rating")));
		assertEquals("yes", c.getString(c.getColumnIndexOrThrow("favorite")));
		assertEquals(ClsDbAdapter.DB_Default, c.getString(c.getColumnIndexOrThrow("remarks")));
	}

	@Test
	public void theJoinsFilterByEachKeyAndValueJoinedWithAnd() {
		create("1", "A", "湯");
		create("2", "B", "小菜");
		create("3", "C", "小菜");
		ContentValues where = new ContentValues();
		assertEquals("ABC", names(db.fetchRecipeNCommentRcd(where)));
		where.put("category", "<>'湯'");
		assertEquals("BC", names(db.fetchRecipeNCommentRcd(where)));
		where.put("r._id", " not in (2)");
		// Entries are joined with AND: A fails on category and B on id, leaving C.
		assertEquals("C", names(db.fetchRecipeNCommentRcd(where)));
		assertEquals("C", names(db.fetchRecipeNCommentRcdRandom(5, where)));

		where.remove("r._id");
		// With only B and C passing and one row asked for, the random pick can never be A.
		Cursor random = db.fetchRecipeNCommentRcdRandom(1, where);
		assertEquals(1, random.getCount());
		assertNotEquals("A", names(random));
		// A limit above the number of matches returns all three rows.
		assertEquals(3, db.fetchRecipeNCommentRcdRandom(5, null).getCount());
	}
}
