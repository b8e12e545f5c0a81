/*
 * Pins the results of ModCommon's static helpers on fixed inputs. The areas covered are
 * price-range and profit arithmetic, colours, checks and conversions, substring cutting and
 * replacing, date differences, and the web readers. Bad input yields a marker such as "NA", an
 * empty string, a fallback, the input itself or null, not an exception. The web test reads the
 * feed address from the PROP_RecipeFeed system property after Phone.setUp, then points it at an
 * unreachable local port.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ModCommon's public helpers give what their comments say. */
@RunWith(RobolectricTestRunner.class)
public class ModCommonTest {
	private static String secondsAgo(long seconds) {
		// Epoch seconds for now minus the offset, as text; a negative offset gives a time in the
		// future.
		return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
	}

	@Test
	public void positionsProfitsAndChanges() {
		// 15 lies halfway from 10 to 20, giving 50.0; equal bounds give "NA".
		assertEquals("50.0", ModCommon.calPos("15", "20", "10"));
		assertEquals("NA", ModCommon.calPos("15", "10", "10"));
		// 50 of width 200 plus offset 10 gives 110. 150 is held at 215, and "NA" gives 5.
		assertEquals(110, ModCommon.calPosPixel("50", 200, 10, 5));
		assertEquals(215, ModCommon.calPosPixel("150", 200, 10, 5));
		assertEquals(5, ModCommon.calPosPixel("NA", 200, 10, 5));
		// 2.5 × 1000 + 50 gives 2550. The profit is (3 − 2.5) × 1000 − 50 = 450, and a cost of "0"
		// gives "NA". 450 / 2500 gives 18.0 percent.
		assertEquals("2550", ModCommon.calPrincipal("2.5", "1000", "50"));
		assertEquals("450", ModCommon.calProfit("3", "2.5", "1000", "50"));
		assertEquals("NA", ModCommon.calProfit("3", "0", "1000", "50"));
		assertEquals("18.0", ModCommon.calProfitPert("3", "2.5", "1000", "50"));
		assertEquals("15.7", ModCommon.calTtlProfitPert("2950", "450", "50"));
		// The change is rounded to one decimal with a plus sign, but zero gets no sign. The volume
		// 1B over 2M is 500, and 500 / 5 gives 100.
		assertEquals("+1.2%", ModCommon.calChangePert("1.234%"));
		assertEquals("0.0%", ModCommon.calChangePert("0"));
		assertEquals("100", ModCommon.calVolumePert("1B", "2M", "5"));
		assertEquals("", ModCommon.calVolumePert("0", "2M", "5"));
		// A volume of 0 gives empty text, and a non-numeric average gives the input with the
		// volume in brackets.
		assertEquals("x(1B)", ModCommon.calVolumePert("1B", "x", "5"));
		assertEquals("1.5E9", ModCommon.strReplaceBillionNMillion("1.5B"));
	}

	@Test
	public void colours() {
		// The value 5 of 10 fades the channels that are not green from 255 halfway toward 100,
		// giving 177 (0xB1). A negative value tints red instead, and non-numeric text gives white.
		// The yellow variant shows blue at 100 for 0 and grey 150 for non-numeric text.
		assertEquals(0xFFB1FFB1, ModCommon.calRGBToWhite("5", 10, 0, 100, 255));
		assertEquals(0xFFFFB1B1, ModCommon.calRGBToWhite("-5", 10, 0, 100, 255));
		assertEquals(0xFFFFFFFF, ModCommon.calRGBToWhite("x", 10, 0, 100, 255));
		assertEquals(0xFFFFFF64, ModCommon.calRGBToYellow("0", 10, 0, 100, 255));
		assertEquals(0xFF969696, ModCommon.calRGBToYellow("x", 10, 0, 100, 255));
	}

	@Test
	public void checksAndConversions() {
		// Only null and the exact text "0" count as blank or zero; "NaN" counts as numeric.
		assertTrue(ModCommon.isBlankorZero(null));
		assertTrue(ModCommon.isBlankorZero("0"));
		assertFalse(ModCommon.isBlankorZero("0.0"));
		assertFalse(ModCommon.isBlankorZero(" 0 "));
		assertTrue(ModCommon.isNumeric("NaN"));
		assertFalse(ModCommon.isNumeric(null));
		assertTrue(ModCommon.isValidStockShare("100"));
		assertFalse(ModCommon.isValidStockShare("-1"));
		assertEquals(7, ModCommon.strToInt("x", 7));
		assertEquals(2.5f, ModCommon.strToFloat("x", 2.5f), 0);
		// Each version part is padded to four digits. Symbols are padded to five for one format
		// and to four after the HKG prefix for the other, and the prefixed form converts back to
		// "5".
		assertEquals("000100020010", ModCommon.strFormatAppVersion("1.2.10"));
		assertEquals("00005", ModCommon.strFormatSymbolDB2M18("5"));
		assertEquals("HKG:0005", ModCommon.strFormatSymbolDB2Goog("5"));
		assertEquals("5", ModCommon.strFormatSymbolGoog2DB("HKG:0005"));
		assertEquals("x", ModCommon.strFormatNumeric("abc", "x"));
		// 2.5 rounds up to three stars, and 0 leaves the coloured span empty.
		assertEquals("<font color='#EE9900'>★★★</font>", ModCommon.strToHTML_Rating("2.5"));
		assertEquals("<font color='#EE9900'></font>", ModCommon.strToHTML_Rating("0"));
	}

	@Test
	public void textCutsAndReplacements() {
		// Takes the text after the second "<a>" up to the next "</a>"; a missing second marker
		// gives empty text.
		assertEquals("2", ModCommon.getHTMLCleanerByLawKeyword(0, "<a>1</a><a>2</a>", "<a>", 2, "", 0, "</a>"));
		assertEquals("", ModCommon.getHTMLCleanerByLawKeyword(0, "<a>1</a>", "<a>", 2, "", 0, "</a>"));
		// Index 11 is just past the second "<a>", and a missing end marker gives -1.
		assertEquals(11, ModCommon.getPosIndexFromStr(0, "<a>1</a><a>2</a>", "<a>", 2, "", 0, "</a>"));
		assertEquals(-1, ModCommon.getPosIndexFromStr(0, "<a>1", "<a>", 1, "", 0, "</a>"));
		// Removes the nth start marker through its end marker, both included; the second bracket
		// pair goes and the first stays.
		assertEquals("ac", ModCommon.strReplaceSubstring("a<b>x</b>c", "<b>", 1, "", 0, "</b>", ""));
		assertEquals("x[a]yz", ModCommon.strReplaceSubstring("x[a]y[b]z", "[", 2, "", 0, "]", ""));
		assertEquals("aaXaa", ModCommon.strReplaceSubstringAll("aXa", "a", "aa"));
		// Occurrences are counted without overlap, so "aaaa" holds "aa" twice, and an empty
		// pattern gives 0.
		assertEquals(2, ModCommon.StrCountOccurence("aaaa", "aa"));
		assertEquals(0, ModCommon.StrCountOccurence("aaaa", ""));
		assertEquals("a", ModCommon.strCleanField(" \"'a'\"\t"));
		assertEquals("a", ModCommon.strTrimField(",a,", ','));
		// The DB_Default prefix and the surrounding spaces are dropped. Blank text or &nbsp;
		// becomes "---".
		assertEquals("x", ModCommon.strReplaceDBDefaultField(ClsDbAdapter.DB_Default + "x "));
		assertEquals("---", ModCommon.strReplaceEmpty(" &nbsp; "));
		assertEquals(" a ", ModCommon.strReplaceEmpty(" a "));
		// XML_NEWLINE is turned into a real line break.
		assertEquals("a\nb", ModCommon.strTranslate(new String[] {"a" + ChokRiceKing.XML_NEWLINE + "b"}, null, null)[0].toString());
	}

	@Test
	public void dates() {
		// 90000 s (one day and an hour) reads "1d", 30 s reads "0 min", and a time in the future
		// gives empty text.
		assertEquals("1d", ModCommon.getDateDifferentinReadableFormat(secondsAgo(90000), ModCommon.DATEREADABLEFormat_Normal, true));
		assertEquals("0 min", ModCommon.getDateDifferentinReadableFormat(secondsAgo(30), ModCommon.DATEREADABLEFormat_Normal, false));
		assertEquals("", ModCommon.getDateDifferentinReadableFormat(secondsAgo(-100), ModCommon.DATEREADABLEFormat_Normal, true));
		// The month format gives empty text at 62 days, and the years format gives "1y" at 400
		// days.
		assertEquals("", ModCommon.getDateDifferentinReadableFormat(secondsAgo(62 * 86400), ModCommon.DATEREADABLEFormat_1Month, true));
		assertEquals("1y", ModCommon.getDateDifferentinReadableFormat(secondsAgo(400 * 86400), ModCommon.DATEREADABLEFormat_Years, true));
		// 172800 s is 2 days, and non-numeric text gives 0.
		assertEquals(2, ModCommon.getDateDifferentinDay(secondsAgo(172800)));
		assertEquals(0, ModCommon.getDateDifferentinDay("x"));
		// Unparsable text gives null when parsing and is returned unchanged when reformatting.
		assertNull(ModCommon.strFormatDate("x", "yyyy-MM-dd"));
		assertEquals("02/01/2026", ModCommon.strFormatDateStr("2026-01-02", "yyyy-MM-dd", "dd/MM/yyyy"));
		assertEquals("x", ModCommon.strFormatDateStr("x", "yyyy-MM-dd", "dd/MM/yyyy"));
		// The month here is 1-based, and day 32 rolls into the first day of the next month.
		assertEquals("2026-02-01", ModCommon.strFormatDateStr(2026, 1, 32, "yyyy-MM-dd"));
	}

	@Test
	public void theWebHelpersReadTheFeedOverHttp() throws Exception {
		Phone.setUp();
		String feed = System.getProperty(ModCommon.PROP_RecipeFeed);
		// A missing file gives null rather than empty text.
		String update = ModCommon.getWebHTML(feed + "recipe_update.xml", ModCommon.ENCODING_BIG5, 6, 3);
		assertTrue(update.contains("<Updated>20261201</Updated>"));
		assertNull(ModCommon.getWebHTML(feed + "none.xml", ModCommon.ENCODING_BIG5, 6, 3));
		// Each line is split at ">", so row 2 starts with the TotalRcd tag, and a missing file
		// leaves [0][0] null.
		String[][] lines = ModCommon.getWebHTML2Array(feed + "recipe_update.xml", ">", ModCommon.ENCODING_BIG5);
		assertEquals("<TotalRcd", lines[2][0]);
		assertNull(ModCommon.getWebHTML2Array(feed + "none.xml", ">", ModCommon.ENCODING_BIG5)[0][0]);

		// The result is 1 when the version given matches the feed's, 0 when it is older, and -1
		// further down when the feed cannot be reached.
		assertEquals(1, ModCommon.getWebXML2IsUpToDate("20261201"));
		assertEquals(0, ModCommon.getWebXML2IsUpToDate("20250101"));
		StringBuilder version = new StringBuilder();
		// The feed's version is written into the StringBuilder passed in.
		ArrayList<ClsRecipe> recipes = ModCommon.getWebXML2RecipeClsArray(version);
		assertEquals("20261201", version.toString());
		assertEquals(12, recipes.size());
		ClsRecipe chicken = recipes.get(2);
		assertEquals("3", chicken.getID());
		assertEquals("豉油雞", chicken.getName());
		// Seasoning lines keep XML_NEWLINE between them, and the photo link is resolved against
		// the feed address.
		assertEquals("生抽 1杯" + ChokRiceKing.XML_NEWLINE + "老抽 半杯" + ChokRiceKing.XML_NEWLINE + "冰糖 1小塊", chicken.getSeasoning());
		assertEquals(feed + "photo_chicken.png", chicken.getLinkPhoto());

		System.setProperty(ModCommon.PROP_RecipeFeed, "http://127.0.0.1:1/");
		assertEquals(-1, ModCommon.getWebXML2IsUpToDate("20261201"));
		// An unreachable feed gives an empty list, not null.
		assertTrue(ModCommon.getWebXML2RecipeClsArray(new StringBuilder()).isEmpty());
	}
}
