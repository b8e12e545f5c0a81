/*
 * Runs the import flow on an activity after Phone.setUp. It covers the welcome import, the menu
 * import when the stored version is current or older, and the no-network toast. It also covers the
 * start-up check, which reaches the feed once LastWebCheck is 16 days old but not at 14. Offline,
 * the start-up check instead toasts a reset hint for an old version or a shake hint for a current
 * one. The preferences LatestXMLVersion and LastWebCheck carry the state between starts.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Importing the recipe database from the feed, and the check for a newer one at start. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Today's date in ISO yyyy-MM-dd form, the same form the app writes to LastWebCheck.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	private static String dialogText() {
		return ((TextView) Phone.dialog().findViewById(R.id.frm_alertdialog_text)).getText().toString();
	}

	private static void menuImport(ChokRiceKing app) {
		// Hands the import item straight to the activity, as choosing it from the options menu
		// would.
		app.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_frmmain_data_import));
	}

	@Test
	public void welcomeConfirmImportsTheFeed() {
		ChokRiceKing app = Phone.startImported().get();

		// A finished import leaves the feed's 12 recipes, its version string, and today's stamp in
		// the preferences.
		assertEquals(12, Phone.db().fetchDBRecordCount());
		assertEquals("20261201", Phone.prefs().getString("LatestXMLVersion", ""));
		assertEquals(TODAY, Phone.prefs().getString("LastWebCheck", ""));
		android.widget.ProgressBar progress = app.findViewById(R.id.frm_main_progressbar);
		assertEquals("the bar is reset after the import", 0, progress.getProgress());
		// From a reset bar this call lands at 70. The next call asks for 35, which is lower, so
		// the bar stays at 70.
		ChokRiceKing.updateProgressValue(0, "", 40, 100, 50, 25);
		assertEquals(70, progress.getProgress());
		ChokRiceKing.updateProgressValue(35, "", 0, 0, 0, 0);
		assertEquals("the bar only moves forward", 70, progress.getProgress());
		Cursor c = Phone.db().fetchRecipeRcd(3);
		assertEquals("豉油雞", c.getString(c.getColumnIndexOrThrow("name")));
		assertEquals(1.2f, c.getFloat(c.getColumnIndexOrThrow("bias")), 0.001);
		c = Phone.db().fetchRecipeRcd(6);
		assertEquals("a bias that is no number is the default", 1f, c.getFloat(c.getColumnIndexOrThrow("bias")), 0.001);

		// With the default wheels a refresh lists five rows.
		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		assertEquals(5, Phone.rows(app).size());
	}

	@Test
	public void menuImportSaysUpToDateAndKeepsRatings() {
		ChokRiceKing app = Phone.startImported().get();
		// Row 3 is rated 5 before the menu import. After confirming the up-to-date dialog there
		// are still 12 rows and the rating is still 5.
		Phone.db().updateRecipeCommentByRowID(3, null, 5, null);

		menuImport(app);
		assertTrue(dialogText().contains("您的數據庫為最新狀態"));
		Phone.confirm();

		assertEquals(12, Phone.db().fetchDBRecordCount());
		android.content.ContentValues where = new android.content.ContentValues();
		where.put("r._id", "=3");
		Cursor c = Phone.db().fetchRecipeNCommentRcd(where);
		assertEquals(5, c.getInt(c.getColumnIndexOrThrow("rating")));
	}

	@Test
	public void menuImportAnnouncesNewerFeedAndLaterStampsTheCheck() {
		ChokRiceKing app = Phone.startImported().get();
		Phone.prefs().edit().putString("LatestXMLVersion", "20250101").putString("LastWebCheck", "2026-01-01").commit();
		// The preferences were edited behind the activity, so handlePreferenceChange(0) follows to
		// make it act on the older version.
		app.handlePreferenceChange(0);

		menuImport(app);
		assertTrue(dialogText().contains("有新的食譜數據庫"));
		// Declining the newer-feed offer still stamps the check with today but keeps the older
		// version.
		Phone.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TODAY, Phone.prefs().getString("LastWebCheck", ""));
		assertEquals("20250101", Phone.prefs().getString("LatestXMLVersion", ""));
	}

	@Test
	public void importWithoutNetworkShowsTheToast() {
		ChokRiceKing app = Phone.startImported().get();
		// Offline, the import stops at a toast that names the network and the import action.
		Phone.online(false);
		menuImport(app);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未有[網絡連接]"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("[匯入]"));
	}

	/** A start with a stored version asks the feed only once LastWebCheck is 15 days old. */
	@Test
	public void startOffersImportWhenTheFeedChangedFifteenDaysOn() {
		Phone.startImported();
		Phone.prefs().edit().putString("LatestXMLVersion", "20250101")
				.putString("LastWebCheck", LocalDate.now().minusDays(14).toString()).commit();
		// Each setup() is a fresh start that reads the stored preferences. A check 14 days old
		// shows no dialog.
		Robolectric.buildActivity(ChokRiceKing.class).setup();
		assertNull(Phone.dialog());

		Phone.prefs().edit().putString("LastWebCheck", LocalDate.now().minusDays(16).toString()).commit();
		Robolectric.buildActivity(ChokRiceKing.class).setup();
		assertTrue(dialogText().contains("有新的食譜數據庫"));
		// Confirming the offer imports the feed and stores its version.
		Phone.confirm();
		assertEquals("20261201", Phone.prefs().getString("LatestXMLVersion", ""));
	}

	@Test
	public void startOfflineAsksOldDatabasesForAResetElseHintsTheShake() {
		Phone.startImported();
		Phone.online(false);
		// This older version draws the reset toast offline; the feed's own version draws the shake
		// hint instead.
		Phone.prefs().edit().putString("LatestXMLVersion", "20120101").commit();
		Robolectric.buildActivity(ChokRiceKing.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("[重設]"));

		Phone.prefs().edit().putString("LatestXMLVersion", "20261201").commit();
		Robolectric.buildActivity(ChokRiceKing.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'Chok Chok'"));
	}
}
