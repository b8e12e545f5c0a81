/*
 * Checks the main screen across starts: the what's-new dialog, the default wheels and drawer, and
 * pinned recipes listed ahead of the last menu. It also checks the preferences that each control
 * writes. Each restart builds a new activity from the same preferences, so the preferences are the
 * only state that passes between screens. Wheels are driven by synthetic touches or key events and
 * read back from WheelSoup, WheelDish and WheelStar. Pins are stored in PinnedMenu as "#id,"
 * entries, and a pin beyond thirty is refused.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its wheels, pinned recipes and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	private static ChokRiceKing restart() {
		ChokRiceKing app = Robolectric.buildActivity(ChokRiceKing.class).setup().get();
		// The new activity is passed through Phone.idle() before rows are read from it.
		Phone.idle();
		return app;
	}

	private static void tap(WheelView wheel, float y) {
		// A down and up at one point is a tap. Near the bottom it moves one item on, near the top
		// one back, and at the middle not at all. So the soup wheel goes from 1 to 2, and the dish
		// wheel goes from 3 to 2 and stays at 2.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static CheckBox pinBox(ChokRiceKing app, int row) {
		ListView list = Phone.list(app);
		// getChildAt counts only visible rows, so the list position is offset by the first visible
		// one.
		return (CheckBox) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.frm_main_CB);
	}

	@Test
	public void startShowsTheScreenWhatsNewOnceAndTheLastMenuPinnedFirst() {
		ChokRiceKing app = Robolectric.buildActivity(ChokRiceKing.class).setup().get();
		// A first start shows what's new. Two dialogs are then confirmed and a last one is
		// cancelled before the screen is checked.
		assertEquals(app.getString(R.string.whatsnew_title),
				((TextView) Phone.dialog().findViewById(R.id.frm_alertdialog_title)).getText().toString());
		Phone.confirm();
		Phone.confirm();
		Phone.dialog().cancel();
		assertTrue(((ViewGroup) app.findViewById(R.id.frm_main_linearlayoutTab)).getChildAt(0) instanceof ListView);
		// The default wheel positions are dish 3 and soup 1.
		assertEquals(3, ((WheelView) app.findViewById(R.id.frm_main_wheelview_dish)).getCurrentItem());
		assertEquals(1, ((WheelView) app.findViewById(R.id.frm_main_wheelview_soup)).getCurrentItem());
		assertTrue(((SlidingDrawer) app.findViewById(R.id.frm_main_slidingdrawer)).isOpened());
		ViewGroup main = app.findViewById(R.id.layoutmain);
		// The ad view is the last child of layoutmain.
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);

		// Pin 7 comes first with its box ticked, followed by the last menu's 1 and 3 in their
		// stored order.
		Phone.prefs().edit().putString("PinnedMenu", "#7,").putString("LastMenu", "#1,#3,").commit();
		app = restart();
		assertNull("what's new shows once per version", Phone.dialog());
		List<ClsRecipe> rows = Phone.rows(app);
		assertEquals(3, rows.size());
		assertEquals("7", rows.get(0).getID());
		assertEquals("true", rows.get(0).getIsCBChange());
		assertEquals("1", rows.get(1).getID());
		assertEquals("3", rows.get(2).getID());
	}

	@Test
	public void turningTheWheelsStoresThemAndTheNextDrawFollows() {
		ChokRiceKing app = Phone.startImported().get();
		WheelView soup = app.findViewById(R.id.frm_main_wheelview_soup);
		WheelView dish = app.findViewById(R.id.frm_main_wheelview_dish);
		tap(soup, soup.getHeight() * 0.9f);
		tap(dish, dish.getHeight() * 0.1f);
		tap(dish, dish.getHeight() * 0.5f);
		assertEquals(2, Phone.prefs().getInt("WheelSoup", -1));
		assertEquals(2, Phone.prefs().getInt("WheelDish", -1));

		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		// Soup 2 and dish 2 give two rows plus three.
		assertEquals(2 + 3, Phone.rows(app).size());

		// the D-pad centre steps on and wraps round
		WheelView star = app.findViewById(R.id.frm_main_wheelview_star);
		// Setting the wheel from code writes WheelStar at once, not only on a tap.
		star.setCurrentItem(9);
		assertEquals(9, Phone.prefs().getInt("WheelStar", -1));
		// The D-pad centre steps from item 9 to 0, and a restart brings back 0.
		star.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(0, Phone.prefs().getInt("WheelStar", -1));
		assertEquals(0, restart().<WheelView>findViewById(R.id.frm_main_wheelview_star).getCurrentItem());
	}

	@Test
	public void aPinnedRecipeComesFirstAfterRefreshAndRestart() {
		ChokRiceKing app = Phone.startImported().get();
		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		Phone.idle();
		String id = Phone.rows(app).get(1).getID();
		// The first click stores this row's id, the second empties PinnedMenu, and the third pins
		// it again for the rest of the test.
		pinBox(app, 1).performClick();
		assertEquals("#" + id + ",", Phone.prefs().getString("PinnedMenu", ""));
		pinBox(app, 1).performClick();
		assertEquals("", Phone.prefs().getString("PinnedMenu", ""));
		pinBox(app, 1).performClick();

		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		Phone.idle();
		// After a refresh the pinned recipe is row 0 with its box ticked, and a restart keeps it
		// there.
		assertEquals(id, Phone.rows(app).get(0).getID());
		assertTrue(pinBox(app, 0).isChecked());
		assertEquals(id, Phone.rows(restart()).get(0).getID());
	}

	@Test
	public void pinsStopAtThirty() {
		StringBuilder pins = new StringBuilder();
		// Ids 101 to 130 fill all thirty pin slots. None of them is among the 12 imported recipes,
		// so row 0 is a drawn recipe.
		for (int i = 101; i <= 130; i++) {
			pins.append('#').append(i).append(',');
		}
		ChokRiceKing app = Phone.startImported().get();
		Phone.prefs().edit().putString("PinnedMenu", pins.toString()).commit();
		app = restart();
		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		Phone.idle();
		pinBox(app, 0).performClick();
		// The thirty-first pin is refused: a toast shows, the box unticks, and PinnedMenu keeps
		// its text unchanged.
		assertEquals("書籤已經用完.", ShadowToast.getTextOfLatestToast());
		assertFalse(pinBox(app, 0).isChecked());
		assertEquals(pins.toString(), Phone.prefs().getString("PinnedMenu", ""));
	}

	@Test
	@Config(qualifiers = "land")
	public void theDrawerIsRememberedAndNarrowsTheLandscapeList() {
		ChokRiceKing app = Phone.startImported().get();
		SlidingDrawer drawer = app.findViewById(R.id.frm_main_slidingdrawer);
		// Closing the drawer writes IsSlideBarOpen 0 and takes away the list's right margin.
		drawer.close();
		assertEquals(0, Phone.prefs().getInt("IsSlideBarOpen", -1));
		RelativeLayout.LayoutParams list = (RelativeLayout.LayoutParams) app.findViewById(R.id.layoutlist).getLayoutParams();
		assertEquals(0, list.rightMargin);

		app = restart();
		drawer = app.findViewById(R.id.frm_main_slidingdrawer);
		assertFalse(drawer.isOpened());
		drawer.open();
		assertEquals(1, Phone.prefs().getInt("IsSlideBarOpen", -1));
		list = (RelativeLayout.LayoutParams) app.findViewById(R.id.layoutlist).getLayoutParams();
		// Opening in landscape writes 1, sets the margin to 111 dp scaled by density (111 px at 1,
		// 222 at 2), and keeps the list below the progress bar.
		assertEquals((int) (111 * app.getResources().getDisplayMetrics().density), list.rightMargin);
		assertEquals(R.id.layoutprogressbar, list.getRules()[RelativeLayout.BELOW]);
	}
}
