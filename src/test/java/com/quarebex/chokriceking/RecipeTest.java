/*
 * Checks the recipe dialog, ratings, translated ingredients, the photo button and search against
 * the imported feed. setUp imports once, writes a last menu of two recipes and starts the activity
 * again so the list holds those two rows; open() taps a row and returns the dialog on top. Ratings
 * are read back from both the list and the database, and preference changes are pushed with
 * handlePreferenceChange rather than through the settings screen.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Reading and rating a recipe, its photo, and the search. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
	private ChokRiceKing app;

	/** A start that brings back the last menu, in name order: 宮保雞丁 (4, no photo) and 豉油雞 (3, with one). */
	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		// The first start only imports the feed; the tests use the second one below, which reads
		// the last menu.
		Phone.startImported();
		Phone.prefs().edit().putString("LastMenu", "#3,#4,").commit();
		app = Robolectric.buildActivity(ChokRiceKing.class).setup().get();
		Phone.idle();
	}

	private AlertDialog open(int row) {
		ListView list = Phone.list(app);
		// The row index is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		Phone.idle();
		return Phone.dialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the stored rating of one recipe id; the key maps a column to a condition with its
	 * operator, and the cursor is read without moving it, so the query must return it on its first
	 * row.
	 */
	private static int storedRating(long id) {
		ContentValues where = new ContentValues();
		where.put("r._id", "=" + id);
		Cursor c = Phone.db().fetchRecipeNCommentRcd(where);
		return c.getInt(c.getColumnIndexOrThrow("rating"));
	}

	@Test
	public void aRowShowsTheRecipeAndConfirmStoresItsRating() {
		// Row 1 is the second name in order, recipe 3.
		AlertDialog detail = open(1);
		assertEquals("豉油雞", text(detail, R.id.frm_recipe_title));
		assertEquals("浸", text(detail, R.id.frm_recipe_methodtypec));
		assertEquals("生抽 1杯\n老抽 半杯\n冰糖 1小塊", text(detail, R.id.frm_recipe_seasoningc));
		Spanned source = (Spanned) ((TextView) detail.findViewById(R.id.frm_recipe_source)).getText();
		assertEquals("資料來源 : 好味道", source.toString());
		// The link is checked through the text's first URLSpan, not its visible words.
		assertEquals("https://site-a.example/cooking.htm", source.getSpans(0, source.length(), URLSpan.class)[0].getURL());

		((RatingBar) detail.findViewById(R.id.frm_recipe_ratingbar)).setRating(5);
		// Confirm must update the database, the row object and the row's star text.
		Phone.confirm();
		assertEquals(5, storedRating(3));
		assertEquals(5, Phone.rows(app).get(1).getRating());
		assertEquals("★★★★★", ((TextView) Phone.list(app).getChildAt(1)
				.findViewById(R.id.frm_main_tabstock_rowframe_toptext2_1)).getText().toString());

		detail = open(1);
		((RatingBar) detail.findViewById(R.id.frm_recipe_ratingbar)).setRating(1);
		Phone.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel stores nothing", 5, storedRating(3));
	}

	@Test
	public void theTranslateLanguageAddsEachLinesAnswer() {
		assertEquals("雞髀肉 2件\n花生 1把\n乾辣椒 6隻", text(open(0), R.id.frm_recipe_intgredientc));
		Phone.press(DialogInterface.BUTTON_NEGATIVE);

		Phone.prefs().edit().putString("TranslateLanguage", "en").commit();
		// Called directly with the translate flag, as a settings result would trigger.
		app.handlePreferenceChange(ChokRiceKingSetting.BIT_Translate);
		// Each line's expected answer equals the line itself, so the check shows one answer added
		// under each line, in order.
		assertEquals("雞髀肉 2件\n雞髀肉 2件\n花生 1把\n花生 1把\n乾辣椒 6隻\n乾辣椒 6隻", text(open(0), R.id.frm_recipe_intgredientc));
	}

	@Test
	public void longPressDetailsOpensTheRecipe() {
		// The platform's internal ContextMenuBuilder gives a real menu for the app to fill; the
		// menu info is passed as null.
		ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(app);
		app.onCreateContextMenu(menu, Phone.list(app), null);
		assertEquals("詳細資料", menu.findItem(Menu.FIRST).getTitle().toString());
		final View row = Phone.list(app).getChildAt(0);
		// getMenuInfo is overridden to point at row 0, as a long press on that row would.
		app.onContextItemSelected(new RoboMenuItem(Menu.FIRST) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(row, 0, 0);
			}
		});
		Phone.idle();
		assertEquals("宮保雞丁", text(Phone.dialog(), R.id.frm_recipe_title));
	}

	@Test
	public void thePhotoShowsWithItsTapeAndOnlyWhereThereIsALink() {
		AlertDialog detail = open(0);
		assertEquals(View.GONE, detail.findViewById(R.id.frm_recipe_btn_photo).getVisibility());
		Phone.press(DialogInterface.BUTTON_NEGATIVE);

		detail = open(1);
		View button = detail.findViewById(R.id.frm_recipe_btn_photo);
		ImageView photo = detail.findViewById(R.id.frm_recipe_image);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, photo.getVisibility());
		// The photo is fetched only when the button is pressed; until then the image stays gone.
		button.performClick();
		Phone.idle();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(160, photo.getDrawable().getIntrinsicWidth());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.frm_recipe_image_sticker).getVisibility());
		Phone.press(DialogInterface.BUTTON_NEGATIVE);

		// the "show photo" setting shows it at once
		Phone.prefs().edit().putString("ShowRecipePhoto", "1").commit();
		app.handlePreferenceChange(ChokRiceKingSetting.BIT_ShowRecipePhoto);
		detail = open(1);
		assertEquals(View.GONE, detail.findViewById(R.id.frm_recipe_btn_photo).getVisibility());
		assertNotNull(((ImageView) detail.findViewById(R.id.frm_recipe_image)).getDrawable());
	}

	/**
	 * Fills the search dialog, confirms it and returns the names then listed, in order.
	 */
	private List<String> search(String keyword, int type, float stars, boolean orAbove) {
		app.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_frmmain_search));
		AlertDialog dialog = Phone.dialog();
		((TextView) dialog.findViewById(R.id.frmsearch_keyword)).setText(keyword);
		((Spinner) dialog.findViewById(R.id.frmsearch_spin_ingredientType)).setSelection(type);
		((RatingBar) dialog.findViewById(R.id.frmsearch_ratingbar)).setRating(stars);
		((CheckBox) dialog.findViewById(R.id.frmsearch_cb_orabove)).setChecked(orAbove);
		Phone.confirm();
		List<String> names = new ArrayList<String>();
		for (ClsRecipe r : Phone.rows(app)) {
			names.add(r.getName());
		}
		return names;
	}

	@Test
	public void searchListsNameHitsBeforeOtherHitsAndLeavesTheLastMenu() {
		// The third name lacks the keyword, so it matched in another field, and it comes after the
		// name hits.
		assertEquals(List.of("宮保雞丁", "豉油雞", "番茄炒蛋"), search("雞", 0, 0, true));
		// Searching replaces the list but leaves the saved last menu unchanged.
		assertEquals("#3,#4,", Phone.prefs().getString("LastMenu", ""));
		assertTrue(search("沒有這個菜", 0, 0, true).isEmpty());
		assertEquals(app.getString(R.string.app_name) + " [沒有相關菜單]", app.getTitle().toString());
	}

	@Test
	public void searchFiltersByTypeAndStars() {
		assertEquals(List.of("番茄薯仔魚湯", "西洋菜豬骨湯"), search("", 1, 0, true));
		assertEquals(List.of("咕嚕肉", "梅菜蒸肉餅", "西洋菜豬骨湯"), search("", 4, 0, true));
		assertEquals(List.of("番茄炒蛋"), search("番茄", 6, 0, true));

		Phone.db().updateRecipeCommentByRowID(3, null, 5, null);
		Phone.db().updateRecipeCommentByRowID(5, null, 2, null);
		// With or-above, 4 stars keeps only the 5-star recipe; without it, 2 stars matches exactly
		// the 2-star one.
		assertEquals(List.of("豉油雞"), search("", 0, 4, true));
		assertEquals(List.of("洋蔥炒牛肉"), search("", 0, 2, false));
		// An exact three matches ten recipes, which leaves out the two rated above.
		assertEquals("unrated recipes count as three stars", 10, search("", 0, 3, false).size());
	}
}
