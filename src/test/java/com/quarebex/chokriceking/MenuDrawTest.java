/*
 * Tests the draw over the 12 imported recipes, starting each test from a fresh activity. It covers
 * the triggers (button, menu and shake), the split into one soup, meat picks, a meat-free pick and
 * a vegetable, and the rule that skips the leading meat. It also checks that pins stay out of the
 * draw and that the star wheel filters by rating. Every draw writes its ids to LastMenu, which the
 * tests compare with the listed rows.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;

/** Suggesting a menu, and the rules of the draw. */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawTest {
	/**
	 * These are the ingredient types counted as meat; their order only fixes each one's index in
	 * leadingMeat's count array.
	 */
	private static final List<String> MEATS = Arrays.asList("雞", "牛", "豬");

	private ChokRiceKing app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = Phone.startImported().get();
	}

	private void wheel(int id, int item) {
		((WheelView) app.findViewById(id)).setCurrentItem(item);
	}

	private List<ClsRecipe> refresh() {
		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		return Phone.rows(app);
	}

	/**
	 * Builds the same "#id," string the app stores in LastMenu, in row order.
	 */
	private static String lastMenuOf(List<ClsRecipe> rows) {
		StringBuilder menu = new StringBuilder();
		for (ClsRecipe r : rows) {
			menu.append('#').append(r.getID()).append(',');
		}
		return menu.toString();
	}

	/**
	 * The event is sent 150 ms after the call, with only the z reading set.
	 */
	private void shake(float z) throws InterruptedException {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Thread.sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0f, 0f, z}).setTimestamp(1).build());
	}

	@Test
	public void refreshButtonMenuAndShakeDrawAMenu() throws Exception {
		List<ClsRecipe> rows = refresh();
		// The default wheels give the soup row first and four other rows.
		assertEquals(1 + 4, rows.size());
		assertEquals("湯", rows.get(0).getCategory());
		assertEquals(lastMenuOf(rows), Phone.prefs().getString("LastMenu", ""));

		// LastMenu is cleared first, so a later match shows that this trigger redrew.
		Phone.prefs().edit().putString("LastMenu", "").commit();
		app.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_frmmain_refresh));
		assertEquals(lastMenuOf(Phone.rows(app)), Phone.prefs().getString("LastMenu", ""));
		assertEquals(5, Phone.rows(app).size());

		Phone.prefs().edit().putString("LastMenu", "").commit();
		// Two readings at z 0 draw nothing. A reading at 50 draws a menu and posts a notification
		// with vibrate pattern 0, 100, 200.
		shake(0f);
		shake(0f);
		assertEquals("a still phone draws nothing", "", Phone.prefs().getString("LastMenu", ""));
		shake(50f);
		assertEquals(lastMenuOf(Phone.rows(app)), Phone.prefs().getString("LastMenu", ""));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification vibration = shadowOf(notifications).getNotification(0);
		assertArrayEquals(new long[] {0, 100, 200}, vibration.vibrate);
	}

	@Test
	public void theDrawSplitsSoupsMeatFreePicksAndVegetablesAvoidingTheLeadingMeat() {
		wheel(R.id.frm_main_wheelview_favorite, 1); // more meat: of 4 dishes 2 meat, 1 free, 1 vegetable
		for (int draw = 0; draw < 10; draw++) {
			List<ClsRecipe> rows = refresh();
			assertEquals(5, rows.size());
			assertEquals("湯", rows.get(0).getCategory());
			for (int i = 1; i <= 3; i++) {
				assertNotEquals("湯", rows.get(i).getCategory());
			}
			for (int i = 1; i <= 2; i++) {
				assertNotEquals("蔬菜", rows.get(i).getIngredientType());
				// Each meat slot avoids the type leading among the rows above it. For row 1 that
				// is row 0 alone; a tie leads nothing, so any type passes.
				assertNotEquals("the leading meat is left out", leadingMeat(rows.subList(0, i)), rows.get(i).getIngredientType());
			}
			// Row 3 is the meat-free pick, but it is still checked against the meat leading in
			// rows 0 to 2.
			assertNotEquals(leadingMeat(rows.subList(0, 3)), rows.get(3).getIngredientType());
			assertEquals("蔬菜", rows.get(4).getIngredientType());
		}
	}

	/**
	 * Returns the meat with strictly more picks than each of the other two, else empty. For
	 * example, one 雞 gives 雞, while one 雞 and one 牛 give empty.
	 */
	private static String leadingMeat(List<ClsRecipe> picked) {
		int[] count = new int[3];
		for (ClsRecipe r : picked) {
			if (MEATS.contains(r.getIngredientType())) {
				count[MEATS.indexOf(r.getIngredientType())]++;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (count[i] > count[(i + 1) % 3] && count[i] > count[(i + 2) % 3]) {
				return MEATS.get(i);
			}
		}
		return "";
	}

	@Test
	public void pinnedRecipesAreLeftOutOfTheDrawAndNothingRepeats() {
		Phone.prefs().edit().putString("PinnedMenu", "#9,#10,").commit();
		// The pins only reach the draw after handlePreferenceChange(0). With dish at 14 and soup
		// at 2, all ten unpinned recipes are drawn once after the two pins, and LastMenu holds
		// only those ten.
		app.handlePreferenceChange(0);
		wheel(R.id.frm_main_wheelview_dish, 14);
		wheel(R.id.frm_main_wheelview_soup, 2);
		List<ClsRecipe> rows = refresh();
		assertEquals(new HashSet<String>(Arrays.asList("9", "10")),
				new HashSet<String>(Arrays.asList(rows.get(0).getID(), rows.get(1).getID())));
		Set<String> ids = new HashSet<String>();
		for (ClsRecipe r : rows) {
			assertTrue(r.getID() + " repeats", ids.add(r.getID()));
		}
		assertEquals(12, ids.size());
		assertEquals(lastMenuOf(rows.subList(2, 12)), Phone.prefs().getString("LastMenu", ""));
	}

	@Test
	public void theStarWheelFiltersAndNoMatchSaysSo() {
		ClsDbAdapter db = Phone.db();
		// Rows 3 and 9 get rating 5 and row 12 gets 4. So star item 9 keeps two rows, item 3 keeps
		// three, and item 5 keeps none.
		db.updateRecipeCommentByRowID(3, null, 5, null);
		db.updateRecipeCommentByRowID(9, null, 5, null);
		db.updateRecipeCommentByRowID(12, null, 4, null);
		wheel(R.id.frm_main_wheelview_star, 9); // =5
		List<ClsRecipe> rows = refresh();
		assertEquals(2, rows.size());
		for (ClsRecipe r : rows) {
			assertEquals(5, r.getRating());
		}
		wheel(R.id.frm_main_wheelview_star, 3); // >=4
		assertEquals(3, refresh().size());

		wheel(R.id.frm_main_wheelview_star, 5); // =1
		assertEquals(0, refresh().size());
		// An empty draw only adds a no-match suffix to the title and opens no dialog, unlike an
		// empty database.
		assertEquals(app.getString(R.string.app_name) + " [沒有相關菜單]",
				((TextView) app.findViewById(R.id.frm_main_titleLeft)).getText().toString());
		assertNull(Phone.dialog());
	}

	@Test
	public void refreshOnAnEmptyDatabaseOpensTheImportPrompt() {
		// With no recipes at all, a refresh opens the import prompt.
		Phone.db().deleteRecipeRcdAll();
		refresh();
		assertTrue(((TextView) Phone.dialog().findViewById(R.id.frm_alertdialog_text)).getText().toString()
				.contains("您是否要 [匯入/更新] 食譜數據庫?"));
	}
}
