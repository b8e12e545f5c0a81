package com.quarebex.chokriceking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Simple Recipe database access helper class. Defines the basic CRUD operations
 * for the recipe and comment tables.
 */
public class ClsDbAdapter {
	private static final String TAG = "ChokRiceKing";

	private static final String DB_NAME = "chokriceking.db";

	// ============field name and data type===================//
	// Database creation SQL statement
	private static final String DATABASE_CREATE_Recipe_field = "(_id integer primary key, "
			+ "name text not null, "
			+ "category text not null, "
			+ "methodType text not null, "
			+ "cuisine text not null, "
			+ "ingredientType text not null, "
			+ "difficulty text not null, "
			+ "time text not null, "
			+ "flavor text not null, "
			+ "ingredient text not null, "
			+ "marinade text not null, "
			+ "seasoning text not null, "
			+ "method text not null, "
			+ "tips text not null, "
			+ "source text not null, "
			+ "linkSrc text not null, "
			+ "linkPhoto text not null, "
			+ "mthStart text not null, "
			+ "mthEnd text not null, "
			+ "bias float not null, "
			+ "extra01 text not null, "
			+ "extra02 text not null, "
			+ "extra03 text not null, "
			+ "extra04 text not null, "
			+ "extra05 text not null, "
			+ "extra06 text not null, "
			+ "extra07 text not null, "
			+ "extra08 text not null, "
			+ "extra09 text not null, " + "extra10 text not null" + ")";

	private static final String DATABASE_CREATE_Comment_field = "(_id integer primary key, "
			+ "favorite text not null, "
			+ "rating integer not null, "
			+ "remarks text not null" + ")";

	private static final String DB_TABLE_Recipe = "recipe";
	private static final String DB_TABLE_Comment = "comment";

	// ============Table Field name===================//
	public static final String KEY_ROWID = "_id";
	public static final String KEY_Name = "name";
	public static final String KEY_Category = "category";
	public static final String KEY_MethodType = "methodType";
	public static final String KEY_Cuisine = "cuisine";
	public static final String KEY_IngredientType = "ingredientType";
	public static final String KEY_Difficulty = "difficulty";
	public static final String KEY_Time = "time";
	public static final String KEY_Flavor = "flavor";
	public static final String KEY_Ingredient = "ingredient";
	public static final String KEY_Marinade = "marinade";
	public static final String KEY_Seasoning = "seasoning";
	public static final String KEY_Method = "method";
	public static final String KEY_Tips = "tips";
	public static final String KEY_Source = "source";
	public static final String KEY_LinkSrc = "linkSrc";
	public static final String KEY_LinkPhoto = "linkPhoto";
	public static final String KEY_MthStart = "mthStart";
	public static final String KEY_MthEnd = "mthEnd";
	public static final String KEY_Bias = "bias";
	public static final String KEY_Extra01 = "extra01";
	public static final String KEY_Extra02 = "extra02";
	public static final String KEY_Extra03 = "extra03";
	public static final String KEY_Extra04 = "extra04";
	public static final String KEY_Extra05 = "extra05";
	public static final String KEY_Extra06 = "extra06";
	public static final String KEY_Extra07 = "extra07";
	public static final String KEY_Extra08 = "extra08";
	public static final String KEY_Extra09 = "extra09";
	public static final String KEY_Extra10 = "extra10";

	public static final String KEY_FlagFavorite = "favorite";
	public static final String KEY_Rating = "rating";
	public static final String KEY_Remarks = "remarks";
 

	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it makes existing databases go through
	 * onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION_0_0_0 = 1;

	/**
	 * Marker for "no value" in the NOT NULL text columns. Every extra column gets it on insert,
	 * and so do a null favorite or remarks.
	 */
	public static final String DB_Default = "**##**==";

	// Instance variable
	private Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Opens the database file chosen by getdbPath() and creates both tables the first time the
	 * file is opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, getdbPath(), null, DATABASE_VERSION_0_0_0);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// The comment table shares _id with recipe but has no foreign key. Comments therefore
			// survive deleteRecipeRcdAll and match again when recipes are reinserted with the same
			// ids.
			db.execSQL("create table " + DB_TABLE_Recipe
					+ DATABASE_CREATE_Recipe_field + ";");
			db.execSQL("create table " + DB_TABLE_Comment
					+ DATABASE_CREATE_Comment_field + ";");

		}

		private void defaultUpgrade(SQLiteDatabase db) {
			Log.i(TAG, "Doing default database upgrade (drop and create tables)");
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_Recipe);
			onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);

			if (oldVersion < DATABASE_VERSION_0_0_0) {
				defaultUpgrade(db);
				return;
			}

		}

		/**
		 * Uses an absolute path on external storage when it is writable. Otherwise it uses a bare
		 * name, which SQLiteOpenHelper places in the app's own database directory. The path is
		 * fixed when the helper is built.
		 */
		private static String getdbPath() {
			File sdcard = Environment.getExternalStorageDirectory();

			// If we have external storage, use it for the database
			String dbPath = null;
			if ((sdcard != null) && sdcard.canWrite()) {
				dbPath = sdcard.getAbsolutePath() + "/chokriceking/" + DB_NAME;
			} else {
				dbPath = DB_NAME;
			}

			return dbPath;

		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ClsDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the recipe database, creating it if it does not exist yet.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public ClsDbAdapter open() throws SQLException {
		// Each open builds a new helper. close() before open() throws NullPointerException because
		// mDbHelper is still null.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new Row using the recipe information supplied. If the row is
	 * successfully created return the new rowId for that Row, otherwise return
	 * a -1 to indicate failure. The extra columns are filled with DB_Default.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createRecipeRcd(String rowID, String name, String category,
			String methodType, String cuisine, String ingredientType,
			String difficulty, String time, String flavor, String ingredient,
			String marinade, String seasoning, String method, String tips,
			String source, String linkSrc, String linkPhoto, String mthStart,
			String mthEnd, float bias) {

		ContentValues init = new ContentValues();
		// The caller supplies _id, so the comment row with the same _id stays linked. Inserting an
		// id that already exists fails, and insert returns -1.
		init.put(KEY_ROWID, rowID);
		init.put(KEY_Name, name);
		init.put(KEY_Category, category);
		init.put(KEY_MethodType, methodType);
		init.put(KEY_Cuisine, cuisine);
		init.put(KEY_IngredientType, ingredientType);
		init.put(KEY_Difficulty, difficulty);
		init.put(KEY_Time, time);
		init.put(KEY_Flavor, flavor);
		init.put(KEY_Ingredient, ingredient);
		init.put(KEY_Marinade, marinade);
		init.put(KEY_Seasoning, seasoning);
		init.put(KEY_Method, method);
		init.put(KEY_Tips, tips);
		init.put(KEY_Source, source);
		init.put(KEY_LinkSrc, linkSrc);
		init.put(KEY_LinkPhoto, linkPhoto);
		init.put(KEY_MthStart, mthStart);
		init.put(KEY_MthEnd, mthEnd);
		init.put(KEY_Bias, bias);
		init.put(KEY_Extra01, DB_Default);
		init.put(KEY_Extra02, DB_Default);
		init.put(KEY_Extra03, DB_Default);
		init.put(KEY_Extra04, DB_Default);
		init.put(KEY_Extra05, DB_Default);
		init.put(KEY_Extra06, DB_Default);
		init.put(KEY_Extra07, DB_Default);
		init.put(KEY_Extra08, DB_Default);
		init.put(KEY_Extra09, DB_Default);
		init.put(KEY_Extra10, DB_Default);

		return mDb.insert(DB_TABLE_Recipe, null, init);
	}

	/**
	 * Delete the Row with the given rowId
	 * 
	 * @param rowId
	 *            id of recipe to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteRecipeRcd(long rowId) {

		// Returns false when no row has this id.
		return mDb.delete(DB_TABLE_Recipe, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteRecipeRcdAll() {

		// A null where clause deletes every row. Returns false if the table was already empty.
		return mDb.delete(DB_TABLE_Recipe, null, null) > 0;
	}

	/**
	 * Return a Cursor over the list of Recipe rcd in the database
	 * 
	 * @return Cursor over all recipes, sorted by name
	 */
	public Cursor fetchRecipeRcdAll() {

		// Only columns up to bias are returned; the extra columns are never selected.
		return mDb.query(DB_TABLE_Recipe, new String[] { KEY_ROWID, KEY_Name,
				KEY_Category, KEY_MethodType, KEY_Cuisine, KEY_IngredientType,
				KEY_Difficulty, KEY_Time, KEY_Flavor, KEY_Ingredient,
				KEY_Marinade, KEY_Seasoning, KEY_Method, KEY_Tips, KEY_Source,
				KEY_LinkSrc, KEY_LinkPhoto, KEY_MthStart, KEY_MthEnd, KEY_Bias },
				null, null, null, null, "name asc");
	}

	/**
	 * Return a Cursor positioned at the recipe that matches the given rowId
	 * 
	 * @param rowId
	 *            id of recipe to retrieve
	 * @return Cursor positioned to matching recipe, if found
	 */
	public Cursor fetchRecipeRcd(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DB_TABLE_Recipe, new String[] { KEY_ROWID, KEY_Name,
				KEY_Category, KEY_MethodType, KEY_Cuisine, KEY_IngredientType,
				KEY_Difficulty, KEY_Time, KEY_Flavor, KEY_Ingredient,
				KEY_Marinade, KEY_Seasoning, KEY_Method, KEY_Tips, KEY_Source,
				KEY_LinkSrc, KEY_LinkPhoto, KEY_MthStart, KEY_MthEnd, KEY_Bias },
				KEY_ROWID + "=" + rowId, null, null, null, "name asc", null);
		// The cursor is left on its first row. If nothing matched, the cursor is empty, so callers
		// should check getCount() before reading. Callers own the cursor and must close it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Returns up to rowNum recipes, with comment columns, picked at random and weighted by rating
	 * and bias.
	 */
	public Cursor fetchRecipeNCommentRcdRandom(long rowNum, ContentValues whereArg)
			throws SQLException {

		// Each entry is appended as key followed by value, joined with AND
		String whereClause = "";
		// A null or empty whereArg adds no WHERE. Each key is followed directly by its value, so
		// the key carries its own operator. For example, key "category=" with value "'Soup'" gives
		// category='Soup'. A key on _id needs an r. or c. prefix because both tables have that
		// column. A null value throws when toString() is called on it.
		if (whereArg != null) {
			if (whereArg.size() > 0) {
				whereClause = " WHERE ";
				Set<Map.Entry<String, Object>> s = whereArg.valueSet();
				Iterator<Map.Entry<String, Object>> itr = s.iterator();
				while (itr.hasNext()) {
					Map.Entry<String, Object> me = itr.next();
					whereClause += me.getKey() + me.getValue().toString()
							+ " AND ";
				}
				// Removes the trailing " AND " (5 characters). Two entries give " WHERE a=1 AND
				// b=2".
				whereClause = whereClause.substring(0, whereClause.length() - 5);
			}
		}

		// Recipes joined with their comments, ordered by a weighted random score
		String MY_QUERY = "SELECT r." + KEY_ROWID + "," + KEY_Name + "," + KEY_Category + "," + KEY_MethodType + "," 
					    + KEY_Cuisine + "," + KEY_IngredientType + "," + KEY_Difficulty + "," + KEY_Time + "," 
					    + KEY_Flavor + "," + KEY_Ingredient + "," + KEY_Marinade + "," + KEY_Seasoning + "," 
					    + KEY_Method + "," + KEY_Tips + "," + KEY_Source + "," + KEY_LinkSrc + "," 
					    + KEY_LinkPhoto + "," + KEY_MthStart + "," + KEY_MthEnd + "," + KEY_Bias + "," 
					    + KEY_FlagFavorite + "," + KEY_Rating + "," + KEY_Remarks  
						+ ",(ABS(RANDOM()%1000)*IFNULL(" + KEY_Rating + ",0.8+3)*IFNULL(" + KEY_Bias + ",1)) as myrate"	
				        + " FROM " + DB_TABLE_Recipe + " r LEFT OUTER JOIN " + DB_TABLE_Comment + " c ON r" + "." + KEY_ROWID + "=c" + "." + KEY_ROWID+ whereClause
			            + " ORDER BY myrate DESC"
						+ " LIMIT " + String.valueOf(rowNum);
		// myrate is ABS(RANDOM()%1000), which is 0..999, times rating times bias. Example: 500 * 5
		// * 1.2 = 3000. A recipe with no comment row uses a rating of 3.8 and a bias of 1. A
		// rating of 0 always scores 0, so such recipes come last.
		Cursor mCursor = mDb.rawQuery(MY_QUERY, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
	
		return mCursor;

	}

	
	/**
	 * Applies the same filter format as fetchRecipeNCommentRcdRandom but returns every matching
	 * row in name order. myrate is still returned as a column; here a missing rating counts as 3.
	 */
	public Cursor fetchRecipeNCommentRcd(ContentValues whereArg)
			throws SQLException {

		String whereClause = "";
		if (whereArg != null) {
			if (whereArg.size() > 0) {
				whereClause = " WHERE ";
				Set<Map.Entry<String, Object>> s = whereArg.valueSet();
				Iterator<Map.Entry<String, Object>> itr = s.iterator();
				while (itr.hasNext()) {
					Map.Entry<String, Object> me = itr.next();
					whereClause += me.getKey() + me.getValue().toString()
							+ " AND ";
				}
				whereClause = whereClause.substring(0, whereClause.length() - 5);
			}
		}

		String MY_QUERY = "SELECT r." + KEY_ROWID + "," + KEY_Name + "," + KEY_Category + "," + KEY_MethodType + "," 
					    + KEY_Cuisine + "," + KEY_IngredientType + "," + KEY_Difficulty + "," + KEY_Time + "," 
					    + KEY_Flavor + "," + KEY_Ingredient + "," + KEY_Marinade + "," + KEY_Seasoning + "," 
					    + KEY_Method + "," + KEY_Tips + "," + KEY_Source + "," + KEY_LinkSrc + "," 
					    + KEY_LinkPhoto + "," + KEY_MthStart + "," + KEY_MthEnd + "," + KEY_Bias + "," 
					    + KEY_FlagFavorite + "," + KEY_Rating + "," + KEY_Remarks 
						+ ",(ABS(RANDOM()%1000)*IFNULL(" + KEY_Rating + ",3)*IFNULL(" + KEY_Bias + ",1)) as myrate"	
				        + " FROM " + DB_TABLE_Recipe + " r LEFT OUTER JOIN " + DB_TABLE_Comment + " c ON r" + "." + KEY_ROWID + "=c" + "." + KEY_ROWID
					    + whereClause
						+ " ORDER BY " + KEY_Name + " ASC"; 

		
		Cursor mCursor = mDb.rawQuery(MY_QUERY, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the Comment of the recipe with the given rowId, or insert it if
	 * no comment exists yet. Null values are stored as DB_Default.
	 * 
	 * @param rowId
	 *            id of recipe to update
	 * @param flagFavorite
	 * @param rating
	 * @param remarks
	 * @return true if the comment was successfully updated or inserted, false otherwise
	 */
	public boolean updateRecipeCommentByRowID(long rowId, String flagFavorite,
			int rating, String remarks) {

		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, rowId);
		// The comment columns are NOT NULL, so a null argument is stored as DB_Default.
		values.put(KEY_FlagFavorite, flagFavorite == null ? DB_Default : flagFavorite);
		values.put(KEY_Rating, rating);
		values.put(KEY_Remarks, remarks == null ? DB_Default : remarks);

		// Tries an update first and inserts only when no comment row exists for this id. Returns
		// true if either step succeeds.
		return (mDb.update(DB_TABLE_Comment, values, KEY_ROWID + "=" + rowId,
				null) > 0 || mDb.insert(DB_TABLE_Comment, null, values) != -1);
	}

	public int fetchDBRecordCount() {
		String MY_QUERY = "SELECT COUNT(*) FROM " + DB_TABLE_Recipe;

		Cursor mCursor = mDb.rawQuery(MY_QUERY, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		int returnCount = -1;
		// COUNT(*) always yields one row, so an empty table returns 0, not -1.
		returnCount = mCursor.getCount() > 0 ? mCursor.getInt(0) : -1;
		mCursor.close();

		return returnCount;

	}
}
