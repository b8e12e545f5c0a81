/*
 * Drives the side screens of the main activity from an app that has already imported the feed.
 * Menu items are picked with onMenuItemSelected, and the intent the activity starts is taken from
 * its Robolectric shadow. The settings test feeds that intent to the settings activity and hands
 * its result code back to the main activity, which must then apply every change.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Settings, share, help, about and the quick reference. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	private ChokRiceKing app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = Phone.startImported().get();
	}

	/**
	 * Picks a main-menu item and returns the next intent the activity started, or null if it
	 * started none.
	 */
	private Intent menu(int id) {
		app.onMenuItemSelected(0, new RoboMenuItem(id));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingsReturnWhatChangedAndTheMainScreenAppliesIt() {
		app.findViewById(R.id.frm_main_btnrefresh).performClick();
		Intent intent = menu(R.id.menu_frmmain_setting);
		// setup() runs create, start and resume, so the preferences are bound before their
		// summaries are read.
		ActivityController<ChokRiceKingSetting> screen = Robolectric.buildActivity(ChokRiceKingSetting.class, intent).setup();
		ChokRiceKingSetting settings = screen.get();
		// Summaries show the chosen entry's label, not its stored value: Language "en" shows as
		// English.
		assertEquals("中", settings.findPreference("ChokSensitivity").getSummary().toString());
		assertEquals("中文", settings.findPreference("Language").getSummary().toString());
		assertEquals("不翻譯", settings.findPreference("TranslateLanguage").getSummary().toString());
		assertEquals("中", settings.findPreference("FontSize").getSummary().toString());
		assertEquals("按鈕載入", settings.findPreference("ShowRecipePhoto").getSummary().toString());

		((ListPreference) settings.findPreference("Language")).setValue("en");
		assertEquals(ChokRiceKingSetting.BIT_PrefLang, shadowOf(settings).getResultCode());
		assertEquals("English", settings.findPreference("Language").getSummary().toString());
		((ListPreference) settings.findPreference("FontSize")).setValue("4");
		((CheckBoxPreference) settings.findPreference("ChokCB")).setChecked(false);
		((ListPreference) settings.findPreference("ChokSensitivity")).setValue("900");
		((ListPreference) settings.findPreference("TranslateLanguage")).setValue("en");
		((ListPreference) settings.findPreference("ShowRecipePhoto")).setValue("1");
		int result = shadowOf(settings).getResultCode();
		// The expected code after all six changes; the same value is handed to the main screen
		// below.
		assertEquals(0x1F, result);
		screen.pause().stop().destroy();

		// Delivers the result as the main screen's answer to the settings intent, then idles the
		// looper so the changes it posts are applied.
		shadowOf(app).receiveResult(intent, result, null);
		Phone.idle();
		WheelView dish = app.findViewById(R.id.frm_main_wheelview_dish);
		// Item 3 reads "4 dishes" once English is chosen; the adapter is read by reflection from
		// WheelView's private field.
		assertEquals("4 dishes", ReflectionHelpers.<ArrayWheelAdapter<?>>getField(dish, "adapter").getItemText(3));
		ListView list = Phone.list(app);
		// Row titles must be 22 after font size 4; the 0.01 tolerance covers float rounding.
		assertEquals(12 + 4 + 6, ((TextView) list.getChildAt(0).findViewById(R.id.frm_main_tabstock_rowframe_toptext1)).getTextSize(), 0.01);
		assertFalse(ReflectionHelpers.<Boolean>getField(app, "mPrefIsChok"));
		assertEquals(900, (int) ReflectionHelpers.<Integer>getField(app, "mPrefChokSensitivity"));
	}

	@Test
	public void shareSendsTheNumberedMenuWithTheDatedTitleAndTheStoreLink() {
		// Ids are written as "#id," entries, and commit() stores them before the new start below
		// reads them.
		Phone.prefs().edit().putString("LastMenu", "#3,#4,").commit();
		app = Robolectric.buildActivity(ChokRiceKing.class).setup().get();
		// Share starts an intent whose EXTRA_INTENT wraps the send intent, as a chooser does.
		Intent send = menu(R.id.menu_frmmain_share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String title = "Chok飯王 - 我的菜單 (" + LocalDate.now() + ")";
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("\n1. 宮保雞丁\n2. 豉油雞\n" + title
				+ "\nhttps://play.google.com/store/apps/details?id=com.quarebex.chokriceking",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpOpensTheHelpPage() {
		Intent view = menu(R.id.menu_frmmain_help);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://help.example/faq"), view.getData());
	}

	@Test
	public void aboutShowsTheVersion() {
		app.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_frmmain_about));
		String about = ((TextView) Phone.dialog().findViewById(R.id.frm_alertdialog_text)).getText().toString();
		assertTrue(about.startsWith("版本 1.0.0 版權所有"));
		assertTrue(about.contains("[重新建議]"));
	}

	@Test
	public void theQuickReferenceShowsTheBundledPageAndConfirmClosesWithZero() throws Exception {
		ChokRiceKingHelp help = Robolectric.buildActivity(ChokRiceKingHelp.class).setup().get();
		assertEquals("file:///android_asset/help/help.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.frm_help_webview)).getLastLoadedUrl());
		// Robolectric's WebView records the URL without loading it, so the page is also read from
		// the assets.
		assertTrue(new String(help.getAssets().open("help/help.html").readAllBytes(), "UTF-8").contains("快速提示"));
		help.findViewById(R.id.frm_help_confirm).performClick();
		assertTrue(help.isFinishing());
		assertEquals(0, shadowOf(help).getResultCode());
	}
}
