/*
 * Hosts the settings screen built from the settings XML and tracks which groups of options the
 * user changed during this visit. Each change to a watched key ORs one bit into BIT_RESULT and
 * passes the whole mask to setResult at once, so the caller gets every kind of change made before
 * the screen closes. The change listener is registered only between onResume and onPause. On
 * creation, the current entry is put in front of each list summary; later changes replace the
 * summary with just the entry.
 */
package com.quarebex.chokriceking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ChokRiceKingSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String PREFS_VAL_CurrentVersion = "CurrentVersion";
	public static final String PREFS_VAL_PinnedMenu = "PinnedMenu";
	public static final String PREFS_VAL_IsSlideBarOpen = "IsSlideBarOpen";
	
	SharedPreferences settings;
	
	/**
	 * These are result-mask flags, each a distinct power of two (1, 2, 4, 8, 16), so they can be
	 * combined with OR and tested with AND.
	 */
	public final static int BIT_PrefChok = 0x01;
	public final static int BIT_Translate = 0x01 << 1;
	public final static int BIT_FontSize = 0x01 << 2;
	public final static int BIT_ShowRecipePhoto = 0x01 << 3;
	public final static int BIT_PrefLang = 0x01 << 4;

	
	public static final String PREFS_VAL_LastMenu = "LastMenu";
	public static final String PREFS_VAL_ChokCB = "ChokCB";
	public static final String PREFS_VAL_PrefLang = "Language";
	public static final String PREFS_VAL_TranslateLang = "TranslateLanguage";
	public static final String PREFS_VAL_FontSize = "FontSize";
	public static final String PREFS_VAL_ShowRecipePhoto = "ShowRecipePhoto";
	public static final String PREFS_VAL_ChokSensitivity = "ChokSensitivity";
	public static final String PREFS_VAL_WheelStar = "WheelStar";

	public static final String PREFS_VAL_LatestXMLVersion = "LatestXMLVersion";
	public static final String PREFS_VAL_WheelFavorite = "WheelFavorite";
	public static final String PREFS_VAL_WheelSoup = "WheelSoup";
	public static final String PREFS_VAL_WheelDish = "WheelDish";
	
	public static final String PREFS_VAL_LastWebCheck = "LastWebCheck";
	
	/**
	 * Holds the change bits gathered since this activity was created; bits are ORed in and never
	 * cleared, so the mask only grows.
	 */
	int BIT_RESULT = 0;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        settings = PreferenceManager.getDefaultSharedPreferences(this); 
        updateSummaryGeneral();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes 
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening while the screen is not in front; onResume sets the listener up again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
	@Override 
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);
		ListPreference listPref;
    	// Both ChokCB and ChokSensitivity set BIT_PrefChok, so the caller cannot tell them apart,
    	// and ChokCB gets no summary update. For example, changing font size and then language
    	// gives 4 | 16 = 20.
    	if (key.equals(PREFS_VAL_ChokCB)){
        	BIT_RESULT |= BIT_PrefChok;
    	}else if (key.equals(PREFS_VAL_PrefLang)){
        	listPref = (ListPreference) pref;
        	// The summary becomes the selected entry's label alone, which drops any text that
        	// updateSummaryGeneral appended after it.
        	pref.setSummary(listPref.getEntry());
        	BIT_RESULT |= BIT_PrefLang;
    	}else if (key.equals(PREFS_VAL_ChokSensitivity)){
        	listPref = (ListPreference) pref;
        	pref.setSummary(listPref.getEntry());
        	BIT_RESULT |= BIT_PrefChok;
    	}else if (key.equals(PREFS_VAL_TranslateLang)){
        	listPref = (ListPreference) pref;
        	pref.setSummary(listPref.getEntry());
        	BIT_RESULT |= BIT_Translate;
    	}else if (key.equals(PREFS_VAL_FontSize)){
        	listPref = (ListPreference) pref;
        	pref.setSummary(listPref.getEntry());
        	BIT_RESULT |= BIT_FontSize;
    	}else if (key.equals(PREFS_VAL_ShowRecipePhoto)){
        	listPref = (ListPreference) pref;
        	pref.setSummary(listPref.getEntry());
        	BIT_RESULT |= BIT_ShowRecipePhoto;
    	}
    	// This runs for every key, even one outside the list, in which case the mask is unchanged.
    	// The latest mask is what the caller sees when the activity finishes.
    	setResult(BIT_RESULT);
    }
    /**
     * For the five list keys, puts the current entry label in front of the summary defined for
     * that preference, separated by a newline when that summary is non-empty. A preference with no
     * selected entry keeps its summary.
     */
    @SuppressWarnings("deprecation")
    private void updateSummaryGeneral() {
        Preference pref = findPreference(PREFS_VAL_ChokSensitivity);
        ListPreference listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            // For example, entry "Large" with summary "Text size" becomes "Large\nText size"; with
            // an empty summary it becomes just "Large".
            pref.setSummary(listPref.getEntry() + (pref.getSummary().length() <= 0? "" : "\n"+ pref.getSummary().toString()));
        }
        pref = findPreference(PREFS_VAL_PrefLang);
        listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            pref.setSummary(listPref.getEntry() + (pref.getSummary().length() <= 0? "" : "\n"+ pref.getSummary().toString()));
        }
        pref = findPreference(PREFS_VAL_TranslateLang);
        listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            pref.setSummary(listPref.getEntry() + (pref.getSummary().length() <= 0? "" : "\n"+ pref.getSummary().toString()));
        }
        pref = findPreference(PREFS_VAL_FontSize);
        listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            pref.setSummary(listPref.getEntry() + (pref.getSummary().length() <= 0? "" : "\n"+ pref.getSummary().toString()));
        }
        pref = findPreference(PREFS_VAL_ShowRecipePhoto);
        listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            pref.setSummary(listPref.getEntry() + (pref.getSummary().length() <= 0? "" : "\n"+ pref.getSummary().toString()));
        }
    }    
}
