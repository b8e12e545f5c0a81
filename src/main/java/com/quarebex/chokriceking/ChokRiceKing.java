package com.quarebex.chokriceking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.api.translate.Language;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The nested adapter, list view and AsyncTask classes are inner classes, so they read and change
 * this activity's fields directly; m_adapterRecipe, mADialog, m_ProgressDialog and the mPref*
 * values are the state they share with the methods below.
 */
public class ChokRiceKing extends Activity {
	
	private static final String TABtag_Suggest="suggest";
	private static final String TABtag_Search="search";
	
	//xml format
	public static final String XML_NEWLINE="<![CDATA[<br/>]]>";
	
	//query language
    public static final String LANG_TC = "zh";
    /**
     * Only two language codes are kept: getPreferenceToVariables maps any stored value other than
     * LANG_TC to this one, and changeLocale builds a Locale from the result.
     */
    public static final String LANG_EN = "en";
  
	/**
	 * Rating given to a recipe whose rating column is null; it matches the IFNULL(rating,3)
	 * expression used in the SQL filters, so an unrated recipe is both shown and filtered as three
	 * stars.
	 */
	public static final int DEFAULT_RATING = 3;
	public static final int DEFAULT_BIAS = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on ACTIVITY_Setting,
     * which showSettings uses.
     */
    private static final int ACTIVITY_Create=0;
	private static final int ACTIVITY_Edit=1;
	private static final int ACTIVITY_Setting=2;
	
    //menu
    private static final int REFRESHLISTDB_ByRandom = 1;   //Tag to be used for switching between DB refresh:  rcds or searching
    private static final int REFRESHLISTDB_ByID = 2; //Tag to be used for switching between DB refresh:  rcds or searching
    /**
     * Item id of the single entry added to the list's context menu; onContextItemSelected matches
     * against it.
     */
    private static final int MENUID_Details=Menu.FIRST;
    
    private static final int RESULT_NOINPUT = -2;
    /**
     * This private RESULT_OK hides Activity.RESULT_OK, so inside this class it means 0 and
     * RESULT_CANCEL means -1; onActivityResult passes any settings result other than 0 to
     * handlePreferenceChange as a bit mask.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANCEL = RESULT_OK -1;
    
    /**
     * Fixed id used for every notificationOn call, so each new notification replaces the previous
     * one instead of adding another.
     */
    private static final int LED_NOTIFICATION_ID = 0;
    
    /**
     * Ad unit id used by both the landscape interstitial and the portrait banner.
     */
    private static final String ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
    
    private static final String FOOD_Cat_Soup = "湯";	//only one
    /**
     * Values compared with the category and ingredientType columns and spliced into SQL fragments
     * inside single quotes; getDBStmtExcludeMeat counts only the chicken, beef and pork types,
     * while updateRecipeIngredientType maps each value to an icon.
     */
    private static final String FOOD_IngType_Chick = "雞";
    private static final String FOOD_IngType_Beef = "牛";
    private static final String FOOD_IngType_Pork = "豬";
    private static final String FOOD_IngType_Vegetable = "蔬菜";
    private static final String FOOD_IngType_Egg = "蛋類";
    private static final String FOOD_IngType_Fish = "海鮮";
    
    //wheel menu items
    private static String[] WHEELMENU_Dish;
    /**
     * Wheel label arrays, built by changeLocale from the current locale's strings; because they
     * are static, a later changeLocale call replaces them for every instance, and initWheel must
     * run after changeLocale so the labels exist.
     */
    private static String[] WHEELMENU_Soup;
    private static String[] WHEELMENU_Favorite;
    private static String[] WHEELMENU_Star;
    /**
     * SQL condition fragments parallel to WHEELMENU_Star: the index in mPrefWheelStar picks both
     * the label and the fragment, e.g. index 2 shows ">=3★" and adds ">=3" to the rating filter.
     */
    private static String[] WHEELMENU_StarStmtValue;
	    
    private String dummmy = "";
    
    /**
     * Shared by both detail AsyncTasks: each onPreExecute creates and shows a new dialog in this
     * field, and each onPostExecute dismisses whatever the field holds at that moment.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Backing adapter of the recipe list; onCreate creates it when null, and refreshListDB and
     * refreshListDB_Search clear and refill it.
     */
    private ClsAdapterRecipe m_adapterRecipe = null;
    
    /**
     * Most recently created dialog; every dialog method here overwrites it, and the shake listener
     * skips a refresh while it is showing.
     */
    private AlertDialog mADialog;
    private AlertDialog.Builder mABuilder;
    /**
     * Kept as a field because the detail dialog's confirm listener reads the chosen rating after
     * showDialogDetail has returned.
     */
    private RatingBar mRatingBar;
    
    private Timer mTimerRefresh = new Timer();
    private Handler mHandler=new Handler();
    
    //sensor
    private SensorManager mSensorManager;
    /**
     * Current and previous accelerometer samples; onSensorChanged compares the sum of the three
     * axes with the previous sum, and the previous values start at 0 before the first handled
     * sample.
     */
    private float mSensorX,mSensorY,mSensorZ;
    private float mSensorX_Last,mSensorY_Last,mSensorZ_Last;

    //ads
    private AdView mAdView;
    private InterstitialAd mAdViewInterstitial;
    /**
     * Factor that stretches the banner to the screen width, set in onCreate as the width in dp
     * divided by 320.
     */
    private float m_AdScale;
    
    //screen
    private DisplayMetrics mMetrics = new DisplayMetrics();
    /**
     * Screen density from mMetrics, multiplied into dp values such as paddings and margins to get
     * pixels.
     */
    private float m_density;
    
    //battery level
    private int mBatteryLevel=-1;
    /**
     * Written by the receiver in regBatteryLevelReceiver; -1 means no battery broadcast has been
     * received.
     */
    private int mBatteryPlugged=-1;
    
    //db
    private ClsDbAdapter mDbHelper;
    /**
     * Minimum number of days since the last web check before showDialog1stRecipeImport asks the
     * server whether newer recipe data exists.
     */
    private int mXMLCheckDateThreshold = 15;   //15 days threshold
    
    //preference
    private SharedPreferences settings;
    /**
     * In-memory copies of stored preferences, filled by getPreferenceToVariables; code that
     * changes one of them usually writes it back through updatePreferenceInt or
     * updatePreferenceString in the same step.
     */
    private String mPrefCurrVersion = "";
    /**
     * Index of the dish wheel, one less than the dish count: the default 3 selects the fourth
     * label, and getRecipeClsArrayByRandom asks for mPrefWheelDish+1 dishes.
     */
    private int mPrefWheelDish=3;
    /**
     * Index of the soup wheel, equal to the number of soups fetched; 0 selects none.
     */
    private int mPrefWheelSoup=1;
    private int mPrefWheelFavorite = 0;	//0: none 1: 多肉少菜 2: 少肉多菜
    private int mPrefWheelStar=0;   //index into WHEELMENU_StarStmtValue
    /**
     * 1 when the sliding drawer was last left open, 0 when closed; initLayoutDrawer restores it
     * and the drawer listeners save it.
     */
    private int mPrefIsSlideBarOpen=1;
    /**
     * Last web check as a date string in ModCommon.FORMAT_Date; empty until one is stored.
     */
    private String mPrefLastWebCheck = "";
    /**
     * Version string of the imported recipe data; while it is empty, showDialog1stRecipeImport
     * offers the first import.
     */
    private String mPrefLatestXMLVersion = "";
    /**
     * Both hold recipe ids as "#id," entries, e.g. "#12,#40,"; the '#' and ',' markers let a whole
     * id be found or removed without matching a longer id that starts with the same digits.
     */
    private String mPrefLastMenu = "";
    private String mPrefPinnedMenu = "";
    
    /**
     * When false, the shake listener returns at once, so shaking does nothing.
     */
    private boolean mPrefIsChok = true;
    private String mPrefLang = LANG_TC;
    /**
     * Shake threshold compared with the speed onSensorChanged computes; a higher value needs a
     * harder shake.
     */
    private int mPrefChokSensitivity = 600;
    /**
     * Target language for recipe details; an empty value leaves the translate target null.
     */
    private String mPrefTranslateLang = "";
    /**
     * Offset in sp added to m_LAYOUTSIZE_FontSizeDefault for every text size set in this class.
     */
    private int mPrefFontSize = 0;
    /**
     * 0 shows a photo button in the detail dialog that fetches the photo on demand; any other
     * value loads the photo while the dialog is built.
     */
    private int mPrefShowRecipePhoto = 0;
    
    //layout
    private static int m_LAYOUTSIZE_FontSizeDefault = 12;
    /**
     * Container of the recipe list; the drawer listeners and initAdPortrait replace its layout
     * params to set its right and bottom margins.
     */
    private RelativeLayout listLO;
    private SlidingDrawer slidingDrawer;
    /**
     * The recipe list view, created in code by initLayoutListview and added to the tab layout by
     * initLayoutTab.
     */
    private ListViewGesture ls1;
    private TextView mtvPBarTitle;
    /**
     * Static so that the static updateProgressValue can reach it.
     */
    private static ProgressBar mPBarTitle;
    private static ProgressBar mPBarTitleSmall;
    private ViewFlipper m_Flipper;
    private LayoutAnimationController lac1;
    
    //other variables
    private long mSensorCurrTime=-1,mSensorLastTime=-1;
    
    /**
     * Refreshes the list with a new random menu and then resets the progress bars; an
     * IllegalArgumentException only updates the title, while any other exception also resets the
     * bars before updating it.
     */
    final Runnable mRunnableRefreshList = new Runnable() {
    	public void run() {
    		try {
    			ModCommon.logMsg("mRunnableRefreshList run b4 refresh");
    			refreshListDB(true);
    			ModCommon.logMsg("mRunnableRefreshList run b4 dialog dismiss");
    			mPBarTitle.setProgress(0);
    			mPBarTitleSmall.setVisibility(View.GONE);
    		} catch (IllegalArgumentException e) {
    			updateActivityTitle("- Failed to refresh data");
    		} catch (Exception e) {
    			mPBarTitle.setProgress(0);
    			mPBarTitleSmall.setVisibility(View.GONE);
    			updateActivityTitle("- Failed to refresh data");
    		}
    	}
    };
    
	// -------------------------[init independent layout]-------------------------
    private void initLayoutProgressBar() {
		// Finds the title bar views; the small bar starts hidden, and the main bar is driven by
		// updateProgressValue.
		mPBarTitle = (ProgressBar) findViewById(R.id.frm_main_progressbar);
		mPBarTitleSmall = (ProgressBar) findViewById(R.id.frm_main_progressbarSmall);
		mPBarTitleSmall.setVisibility(View.GONE);
		
		mtvPBarTitle = (TextView) findViewById(R.id.frm_main_titleLeft);
    }

    private void initLayoutListview() {
    	// Builds the recipe list view; m_adapterRecipe must already exist, because the view is
    	// bound to it here.
    	Resources res = getResources(); 

	    //initial listview
		ls1 = new ListViewGesture(this);
	    ls1.setAdapter(m_adapterRecipe);
	    // A transparent cache colour hint lets the list draw over the menu background set in
	    // initLayoutTab while it scrolls.
	    ls1.setCacheColorHint(Color.argb(0, 0, 0, 0));
	    
	    lac1 = AnimationUtils.loadLayoutAnimation(this, R.anim.wave_scale_layout);
	    ls1.setLayoutAnimation(lac1);
	    
	    ls1.setDivider(res.getDrawable(R.drawable.divider_main));
	    // The divider is 1 dp, converted to pixels with m_density and truncated, e.g. 1 pixel at
	    // density 1.5.
	    ls1.setDividerHeight((int)(1*m_density));

        ls1.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModCommon.logMsg("List item clicked");
                // A tap opens the recipe at that list position through the showRecipeDetail task,
                // which translates the fields in the background before the dialog appears.
                new showRecipeDetail().execute(position);
            }
        });

	    ls1.setOnKeyListener(new AdapterView.OnKeyListener() {
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		    	}
		        // Returning false leaves every key, the left D-pad key included, to the list's own
		        // handling.
		        return false;
	        }	
	    });
    
	    // A long press opens the menu built in onCreateContextMenu.
	    registerForContextMenu(ls1);
    }
    
    private void initLayoutTab() {
    	RelativeLayout LO;
    	int orientation;

	    // Paddings depend on orientation: landscape uses 10/35/15/50 dp and portrait 5/55/10/100
	    // dp for left, top, right and bottom.
	    orientation = getResources().getConfiguration().orientation;

    	LO = (RelativeLayout) findViewById(R.id.frm_main_linearlayoutTab);
    	LO.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    	
		LO.setBackgroundResource(R.drawable.menu);
		
		// Adds ls1, which initLayoutListview must have created before this runs.
		LO.addView(ls1);
		
		if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
			LO.setPadding((int)(10*m_density), (int)(35*m_density), (int)(15*m_density), (int)(50*m_density));
		} else {
			LO.setPadding((int)(5*m_density), (int)(55*m_density), (int)(10*m_density), (int)(100*m_density));
		}

    }
    
    private void initLayoutDrawer() {
	    // Wires the sliding drawer: each open or close saves its state, and in landscape replaces
	    // the list's layout params to add or remove a 111 dp right margin.
	    listLO = (RelativeLayout) findViewById(R.id.layoutlist);
    	slidingDrawer=(SlidingDrawer)findViewById(R.id.frm_main_slidingdrawer);

        slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
          public void onDrawerOpened() {
	  
            updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_IsSlideBarOpen,1);
            
		    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	if(listLO!=null) {
	         		//Add margin-right
	        		RelativeLayout.LayoutParams llo = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
    	    		llo.rightMargin = (int)(111*m_density);
    	    		// New layout params carry none of the old rules, so the BELOW rule is added
    	    		// again; without it the list would sit at the top of its parent.
    	    		llo.addRule(RelativeLayout.BELOW,R.id.layoutprogressbar);
	        		listLO.setLayoutParams(llo);
	        	}
        	}
			
          }
        });
        
        slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            public void onDrawerClosed() {
            updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_IsSlideBarOpen,0);
		    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	if(listLO!=null) {
	         		//remove margin-right
	        		RelativeLayout.LayoutParams llo = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        			llo.rightMargin = 0;
        			llo.addRule(RelativeLayout.BELOW,R.id.layoutprogressbar);
	        		listLO.setLayoutParams(llo);
	        		
	        	}
	        	
        	}
            	
          }
        });
        
        // Restores the saved drawer position; 0 closes it and any other value opens it.
        if(mPrefIsSlideBarOpen==0) {
        	slidingDrawer.close();
        } else {
        	slidingDrawer.open();
        }
        
	    ModCommon.logMsg("after slidingDrawer");
	    
	    Button btnRefresh = (Button)findViewById(R.id.frm_main_btnrefresh);
    	btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// true draws a new random menu rather than reloading the last one.
				refreshListDB(true);
			}
		});

    }

    private void initDB() {
    	// Creates and opens the database adapter only when none exists yet; any exception is
    	// caught and dropped here.
    	try {
    		if(mDbHelper==null) {
    			mDbHelper = new ClsDbAdapter(this);
    			mDbHelper.open();
    		}
		} catch(Exception e) {
        }

    }
    
    private void initAd() {
		// Landscape gets an interstitial, which is shown as soon as it loads. Portrait gets a bottom
		// banner.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initAdLandscape();
		} else {
			initAdPortrait();
		}
    }
    
    private void initAdLandscape() {
    	// Any exception while creating or loading the interstitial is caught, so the activity
    	// carries on without an ad.
    	try {
    		//initialize it with id to interstitial
        	mAdViewInterstitial =  new InterstitialAd(this);
        	mAdViewInterstitial.setAdUnitId(ADMOB_ID);
        	mAdViewInterstitial.setAdListener(new AdListener() {
        		public void onAdClosed() {
        			ModCommon.logMsg("onAdClosed_MainActivity");
        		}

        		public void onAdFailedToLoad(int error) {
        			// The numeric error code is logged together with the text getErrorReason_Ad
        			// gives for it.
        			ModCommon.logMsg("onAdFailedToLoad_MainActivity: " + error + " " + getErrorReason_Ad(error));
        		}

        		public void onAdLeftApplication() {
        			ModCommon.logMsg("onAdLeftApplication_MainActivity");
        		}

        		public void onAdOpened() {
        			ModCommon.logMsg("onAdOpened_MainActivity");
        		}

        		public void onAdLoaded() {
                    ModCommon.logMsg("onAdLoaded_MainActivity");
                    // Shows the interstitial as soon as it has loaded.
                    if (mAdViewInterstitial.isLoaded()) {
                        mAdViewInterstitial.show();
                    }
        		}
        		});
   		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdViewInterstitial.loadAd(adRequest);
		} catch(Exception e) {
        }

	    ModCommon.logMsg("after ad interstitial");
    }

    /**
     * The view scaling calls below are newer than the minimum API level; they run only after the
     * SDK_INT check.
     */
    @SuppressLint("NewApi")
	private void initAdPortrait() {
    	try {
		  	//large banner once in every 15 times
	    	int intRand = 1 + new Random().nextInt(15);

		  	mAdView = new AdView(this);
	    	if (intRand==1) {
	    		mAdView.setAdSize(AdSize.LARGE_BANNER);
	    	} else {
	    		mAdView.setAdSize(AdSize.BANNER);
	    	}
		  	
	    	mAdView.setAdUnitId(ADMOB_ID);
		  	mAdView.setAdListener(new AdListener() {
		  		public void onAdClosed() {
		  			ModCommon.logMsg("onAdClosed_MainActivity");
		  		}

		  		public void onAdFailedToLoad(int error) {
		  			ModCommon.logMsg("onAdFailedToLoad_MainActivity: " + error + " " + getErrorReason_Ad(error));
		  		}

		  		public void onAdLeftApplication() {
		  			ModCommon.logMsg("onAdLeftApplication_MainActivity");
		  		}

		  		public void onAdOpened() {
		  			ModCommon.logMsg("onAdOpened_MainActivity");
		  		}

		  		public void onAdLoaded() {
		  			ModCommon.logMsg("onAdLoaded_MainActivity");
		  		}
		  		});

			  	//scale the banner to the screen width
			  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Measuring with UNSPECIFIED gives the banner its natural height, and the
                    // pivot at the bottom-left corner keeps that corner in place while scaling;
                    // e.g. a 720-pixel-wide screen at density 2 gives m_AdScale 360/320 = 1.125.
                    mAdView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    mAdView.setPivotX(0);
                    mAdView.setPivotY(mAdView.getMeasuredHeight());
                    mAdView.setScaleX(m_AdScale);
                    mAdView.setScaleY(m_AdScale);
			  	}

		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		  	
		    
		    RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
			        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			          // Anchors the banner to the bottom of the main layout.
			          params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			          mAdView .setLayoutParams(params);
			     
			          RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutmain);
			          layout.addView(mAdView);
			          
			    	 RelativeLayout.LayoutParams llo;
		    		llo = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		    		//adjust margin-bottom to leave room for the banner
			 		llo.bottomMargin = (int)(mAdView.getMeasuredHeight() * m_AdScale);
			 		// The list params are rebuilt with the bottom margin and the BELOW rule, so
			 		// the list stays under the progress bar row and ends above the scaled banner.
			 		llo.addRule(RelativeLayout.BELOW,R.id.layoutprogressbar);
			 
			 		RelativeLayout layoutList = (RelativeLayout)findViewById(R.id.layoutlist);
					layoutList.setLayoutParams(llo);

		} catch(Exception e) {
        }

	    ModCommon.logMsg("after ad");
    }

    
    private void initSensor() {
	    //sensor
	    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    // Requests accelerometer samples at the normal rate; onPause unregisters the listener and
	    // onResume registers it again.
	    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(
	    								Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	    
       
       ModCommon.logMsg("after sensor");
    }
    
    private void initWheels() {
        // Restores each wheel to its saved index; the label arrays come from changeLocale, which
        // must have run first.
        initWheel(R.id.frm_main_wheelview_dish, WHEELMENU_Dish, mPrefWheelDish);
        initWheel(R.id.frm_main_wheelview_soup, WHEELMENU_Soup, mPrefWheelSoup);
        initWheel(R.id.frm_main_wheelview_favorite, WHEELMENU_Favorite, mPrefWheelFavorite);
        initWheel(R.id.frm_main_wheelview_star, WHEELMENU_Star, mPrefWheelStar);
        
    }
    
    private void initWheel(int id,String[] array, int currItem) {
        // Sets up one wheel: labels from the array, text size m_LAYOUTSIZE_FontSizeDefault +
        // mPrefFontSize + 4, three visible rows, the start item currItem, and
        // mWheelChangedListener to save every change.
        final WheelView wheel = (WheelView) findViewById(id);

        final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, array);
        adapter.setTextSize(m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 4);

        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(3);
        wheel.setCurrentItem(currItem);
        
        // We also want to attach a change listener
        wheel.addChangingListener(mWheelChangedListener); 
        
        // highlight the wheel text while it has focus
      	wheel.setOnFocusChangeListener(new OnFocusChangeListener(){  
      		// Changes the label colour when the wheel gains or loses focus and invalidates the
      		// view so it is redrawn.
      		public void onFocusChange(View v, boolean hasFocus) {
      			   if(hasFocus) {
            		   adapter.setTextColor(Color.argb(255, 150, 600, 0));
      			   } else {
      		           adapter.setTextColor(Color.argb(255, 0, 0, 0));
      			   }
       			   wheel.setBackgroundColor(Color.argb(255, 0, 0, 0));
      			   v.invalidate();  
      		   }
         });
           
        // D-pad center moves to the next item
      	wheel.setOnKeyListener(new OnKeyListener(){  
      		public boolean onKey(View v, int keyCode, KeyEvent event) {
 	   			// The D-pad centre key steps to the next item and wraps with the modulo, e.g. on
 	   			// the 15-item dish wheel index 14 goes to 0; returning false lets the key continue
 	   			// to the default handling.
 	   			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
 	   				wheel.setCurrentItem((wheel.getCurrentItem()+1) % adapter.getItemsCount(),true);
 	   			}
				return false;
			}
          });
    }
    
    private void initShowWhatsNewMessage() {
		// Compares the formatted version strings lexicographically; an empty stored version sorts
		// before any non-empty one, so the dialog also appears on first launch. The new version is
		// stored before the dialog shows, so the dialog appears once per version.
		if(mPrefCurrVersion.compareTo(ModCommon.strFormatAppVersion(this.getString(R.string.app_version)))<0) {
			updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_CurrentVersion,ModCommon.strFormatAppVersion(this.getString(R.string.app_version)));
			mPrefCurrVersion = ModCommon.strFormatAppVersion(this.getString(R.string.app_version));
			
			mABuilder = new AlertDialog.Builder(this);
			View lview = getLayoutInflater().inflate(R.layout.frm_alertdialog, null);

            mABuilder.setView(lview);  	
            
    	    mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
    	    	      }
            });

        	mADialog = mABuilder.create();

        	((ImageView)lview.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
        	TextView title = (TextView)lview.findViewById(R.id.frm_alertdialog_title);
            	title.setText(this.getString(R.string.whatsnew_title));
            	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);
        	TextView message = (TextView)lview.findViewById(R.id.frm_alertdialog_text);
            	message.setText(this.getString(R.string.whatsnew_message));
            	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
            	// LinkMovementMethod makes links in the message text respond to taps.
            	message.setMovementMethod(LinkMovementMethod.getInstance());
            	message.setLinkTextColor(Color.argb(255, 180, 200, 255)); 
            	
        	mADialog.show();
  
    		}
    }
    
	public void onCreate(Bundle icicle) {
			  
		// Set only when the adapter is created here, which triggers reloading the pinned and last
		// menus below.
		boolean needRefreshLastRecipe = false;
		
		// Preferences and locale are set before super.onCreate and setContentView, so the layout
		// and the wheel labels use the chosen language.
		getPreferenceToVariables();
		changeLocale();
		
	    ModCommon.logMsg("onCreate");

		super.onCreate(icicle);
	   
	    setContentView(R.layout.frm_main);
	    
	   	getWindowManager().getDefaultDisplay().getMetrics(mMetrics);   	
    	m_density = mMetrics.density;
        // The banner scale is the screen width in dp divided by 320, e.g. 480 pixels at density
        // 1.5 gives 320/320 = 1.0.
        m_AdScale = mMetrics.widthPixels / mMetrics.density / 320;
    	
    	// Reset here because the field is static and keeps its value across activity instances.
    	m_LAYOUTSIZE_FontSizeDefault = 12;
    	
    	initDB();
    	// m_adapterRecipe is an instance field that starts null, so on a new activity instance the
    	// adapter is created here with an empty list.
    	if(m_adapterRecipe==null) {
		    m_adapterRecipe = new ClsAdapterRecipe(this,R.layout.frm_main_tabstock_rowframe, new ArrayList<ClsRecipe>());   
		    needRefreshLastRecipe = true;
    	}
        
    	// The order matters: the list view needs the adapter, and the tab layout needs the list
    	// view.
    	initSensor();
    	initLayoutProgressBar();
    	initLayoutListview();
    	initLayoutTab();
    	initLayoutDrawer();
    	initWheels();
    	initAd();
    	
    	if(needRefreshLastRecipe) {
    		// false reloads the pinned menu and the last menu from stored ids instead of drawing a
    		// new random one.
    		refreshListDB(false);   //refresh last recipe
    	}
    	
    	// May show the welcome dialog, an import prompt, a reset prompt or a toast, depending on
    	// the stored data and the network state.
    	showDialog1stRecipeImport();

    	// Runs last, so when both this dialog and an import dialog apply, this one is created
    	// afterwards and mADialog refers to it.
    	initShowWhatsNewMessage();
	}
	
  	/**
  	 * Stops sensor updates and pauses the banner while the activity is not in front; onResume
  	 * undoes both.
  	 */
  	@Override
	protected void onPause() {
	    //stop monitor sensor while no running
	    mSensorManager.unregisterListener(mSensorListener);
	    
	    if(mAdView!=null)
	    	mAdView.pause();
        
  	    super.onPause();
	}

  	@Override
	public void onResume() {
		super.onResume();

		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(
					Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
     
		if(mAdView!=null)
			mAdView.resume();

	}
	
	
	/**
	 * Destroys the portrait banner when one was created; in landscape mAdView stays null.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_frmmain_options, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each handled item returns true; any other id falls through to the default handling.
		switch (item.getItemId()) {
		case R.id.menu_frmmain_refresh:
  			refreshListDB(true);  			
            return true;
		case R.id.menu_frmmain_search:
			showDialogSearch();
            return true;
		case R.id.menu_frmmain_setting:
  			showSettings();
            return true;
		case R.id.menu_frmmain_share:
  			shareRecipe();
            return true;
		case R.id.menu_frmmain_data_import:
   			showDialogRecipeImport();
            return true;
		case R.id.menu_frmmain_help:
   			showDialogHelp();
            return true;
  		case R.id.menu_frmmain_about:
  			showDialogAbout();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	ModCommon.logMsg("onActivityResult");
    	
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Only the settings request is handled; a result code other than 0 carries the bits of
	    // what changed, and 0 means there is nothing to apply.
	    switch(requestCode){
	    	case(ACTIVITY_Setting): 
	       		if (resultCode != RESULT_OK) {
	       			handlePreferenceChange(resultCode);
	       		}
	        	break;
	    	default:
	    }	    
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    // Adds the single details entry for whichever list row was long-pressed.
	    menu.add(0, MENUID_Details, 0, R.string.frmmain_menu_details);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int rcdID;

		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		try {
			// info.id is used as the adapter position, since an ArrayAdapter's item id equals its
			// position. The record id is parsed only for logging, but a non-numeric id throws and
			// skips to the default handling.
			rcdID = Integer.parseInt(m_adapterRecipe.getItem((int) info.id).getID());
			
			ModCommon.logMsg("contextItem: " + info.id + " - " + rcdID);
			
			switch (item.getItemId()) {
				case MENUID_Details:
			        new showRecipeDetail().execute((int) info.id);
			        return true;
			}
		} catch (Exception e) {}
		
		return super.onContextItemSelected(item);
	}
	
	private void showSettings() {
        ModCommon.logMsg("settings");
        
        Intent settingsActivity = new Intent(this,ChokRiceKingSetting.class);
        // The result comes back to onActivityResult under ACTIVITY_Setting.
        startActivityForResult(settingsActivity, ACTIVITY_Setting);
	}
	
	private void shareRecipe() {
        ModCommon.logMsg("share recipe");
        
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "";
        
        if(m_adapterRecipe!=null) {
        	// Puts each listed recipe name on its own numbered line, e.g. two items give "\n1.
        	// name1\n2. name2"; a title line with the formatted date and the app's store link
        	// follows.
        	for (int i=0; i<m_adapterRecipe.items.size(); i++ ) {
        		shareBody = shareBody + "\n" + String.valueOf(i+1) + ". " + m_adapterRecipe.getItem(i).getName();
        	}
        }
        
        shareBody = shareBody + "\nChok飯王 - 我的菜單 (" + ModCommon.strFormatDateStr("", ModCommon.FORMAT_Date, ModCommon.FORMAT_Date) + ")";
        shareBody = shareBody + "\nhttps://play.google.com/store/apps/details?id=com.quarebex.chokriceking";

        // The subject repeats the title line that ends the body.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Chok飯王 - 我的菜單 (" + ModCommon.strFormatDateStr("", ModCommon.FORMAT_Date, ModCommon.FORMAT_Date) + ")");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "透過 分享菜單"));
	}
	
    private void showDialogHelp() {
    	
    	// Opens the help page in whatever app handles a view intent for that link.
    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/faq"));
    	startActivity(myIntent);
	}
    
	private void showDialogAbout() {
		
		mABuilder = new AlertDialog.Builder(this);
		View lview = getLayoutInflater().inflate(R.layout.frm_alertdialog, null);

        mABuilder.setView(lview);  	
        
 	    mABuilder.setNeutralButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
 	    	      }
        });

    	mADialog = mABuilder.create();
    	
    	((ImageView)lview.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
    	TextView title = (TextView)lview.findViewById(R.id.frm_alertdialog_title);
        	title.setText("關於這個應用程式");
        	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);
    	TextView message = (TextView)lview.findViewById(R.id.frm_alertdialog_text);
        	// Html.fromHtml turns the markup into styled text with anchors, and the
        	// LinkMovementMethod set below makes those anchors tappable.
        	message.setText(Html.fromHtml("版本 " + this.getString(R.string.app_version) + " 版權所有 (c) 2014" 
        			+ "<br><br>開發者: Sam Lee" 
        			+ "<br>保留所有權利"
        			+ "<br><a href=mailto:support@recipes.example>support@recipes.example</a>"
        			+ "<br><br><a href=https://help.example/>使用說明</a>"
        			+ "<br>此apps的製作方法:" 
        			+ "<br><u>材料 (鳴謝):</u>" 
        			+ "<br><a href=\"https://site-a.example/cooking.htm\">好味道</a>"
        			+ "<br><a href=\"https://site-b.example/recipes\">家常小菜</a>"
        			+ "<br><a href=\"https://site-c.example/blog\">美味天地</a>"
        			+ "<br>食譜引用自以上網站,排名不分先後"
        			+ "<br>(會繼續搜集和修整更多家常食譜。歡迎大家提供更多食譜)"
        			+ "<br><br><u>醃料:</u>"
        			+ "<br>- 汗水"
        			+ "<br>- 睡眠時間"
        			+ "<br><br><u>調味料:</u>"
        			+ "<br>- 汽水"
        			+ "<br>- 薯片"
        			+ "<br>- 收音機"
        			+ "<br><br><u>做法(用法):</u>"
        			+ "<br>1. 啟用之前,點擊 [匯入食譜] 下載食譜數據庫 (匯入食譜需[網絡連接])"
        			+ "<br>2. 選擇您的偏好（例如餸菜數量 / 湯數量）"
        			+ "<br>3. 'Chok Chok' (搖動) 機身,  按[重新建議] 按鈕 (Refresh button)"
        			+ "<br>4. 菜單會自動顯示。(即成)"
        			+ "<br><br><u>Tips:</u>"
        			+ "<br>- 菜單推介機會率會因應你對該菜單的評分 ★★★★★,而相對地改變"
        			));

        	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
    	    
        	message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setLinkTextColor(Color.argb(255, 180, 200, 255)); 
	    	
    	mADialog.show();   	
	}
	
	private void showDialogDetail(final int selectedPos, Spanned[] sp) {
        // Builds the detail dialog on the UI thread from the translated fields in sp, in the index
        // order of translateRecipeDetail. Index 0 is not read here, because the title shows the
        // name from the adapter.
        ModCommon.logMsg("show dialog detail");
		//create the dialog
		mABuilder = new AlertDialog.Builder(this);
		View lview = getLayoutInflater().inflate(R.layout.frm_recipe_detail, null);
		ImageView fIcon = (ImageView) lview.findViewById(R.id.frm_recipe_icon_image);
		TextView fName = (TextView) lview.findViewById(R.id.frm_recipe_title);
		mRatingBar = (RatingBar) lview.findViewById(R.id.frm_recipe_ratingbar);
		
		Button btnPhoto = (Button) lview.findViewById(R.id.frm_recipe_btn_photo);
		ImageView fRecipePic = (ImageView) lview.findViewById(R.id.frm_recipe_image);
		ImageView fRecipePicSticker = (ImageView) lview.findViewById(R.id.frm_recipe_image_sticker);

		TextView fCategory = (TextView) lview.findViewById(R.id.frm_recipe_categoryc);
		
		TextView fMethodType = (TextView) lview.findViewById(R.id.frm_recipe_methodtypec);
		
		TextView fCuisine = (TextView) lview.findViewById(R.id.frm_recipe_cuisinec);
		
		TextView fIntgredientType = (TextView) lview.findViewById(R.id.frm_recipe_ingredienttypec);
		
		TextView fDifficulty = (TextView) lview.findViewById(R.id.frm_recipe_difficultyc);
		TextView fTime = (TextView) lview.findViewById(R.id.frm_recipe_timec);
		
		TextView fIngredient = (TextView) lview.findViewById(R.id.frm_recipe_intgredientc);
		
		TextView fMarinade = (TextView) lview.findViewById(R.id.frm_recipe_marinadec);
		
		TextView fSeasoning = (TextView) lview.findViewById(R.id.frm_recipe_seasoningc);
		
		TextView fMethod = (TextView) lview.findViewById(R.id.frm_recipe_methodc);
		
		TextView fTips = (TextView) lview.findViewById(R.id.frm_recipe_tipsc);
		
		TextView fSource = (TextView) lview.findViewById(R.id.frm_recipe_source);

	    ((TextView)lview.findViewById(R.id.frm_recipe_ratingtitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);

		((TextView)lview.findViewById(R.id.frm_recipe_category)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_methodtype)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_cuisine)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_ingredienttype)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		
		((TextView)lview.findViewById(R.id.frm_recipe_difficulty)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_time)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		
		((TextView)lview.findViewById(R.id.frm_recipe_intgredient)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		
		((TextView)lview.findViewById(R.id.frm_recipe_marinade)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_seasoning)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_method)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		((TextView)lview.findViewById(R.id.frm_recipe_tips)).setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
	    

		fName.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);

		fCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fMethodType.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fCuisine.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fIntgredientType.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fDifficulty.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fIngredient.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fMarinade.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fSeasoning.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fMethod.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
		fSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);

		ModCommon.logMsg("b4 set value");
    	//data part
		fIcon.setImageResource(R.drawable.icon);
    	fName.setText(m_adapterRecipe.getItem(selectedPos).getName());
		fCategory.setText(sp[1]);
		fMethodType.setText(sp[2]);
    	fCuisine.setText(sp[3] );
    	
    	fIntgredientType.setText(sp[4]);
    	fDifficulty.setText(sp[5]);
    	fTime.setText(sp[6]);
    	fIngredient.setText(sp[7]);
    	fMarinade.setText(sp[8]);
    	fSeasoning.setText(sp[9]);
    	fMethod.setText(sp[10]);
    	fTips.setText(sp[11]);
	    
        //
        //show/hide photo operation
        //
		if(m_adapterRecipe.getItem(selectedPos).getLinkPhoto().trim().equals("")) {
			btnPhoto.setVisibility(View.GONE);
			fRecipePic.setVisibility(View.GONE);
			fRecipePicSticker.setVisibility(View.GONE);
		} else {
			if(mPrefShowRecipePhoto==0) {
				updateRecipeDetail_NoPhoto(lview,selectedPos);
			} else {
				// ImageOperations returns null on any failure, and updateRecipeDetail_ShowPhoto
				// then falls back to the photo button.
				Drawable image = ImageOperations(this,m_adapterRecipe.getItem(selectedPos).getLinkPhoto(), "image.jpg");
				updateRecipeDetail_ShowPhoto(lview,selectedPos, image);
			}
		}
		
		// With both a source name and a source link, the name becomes a tappable link; with a name
		// alone it is plain text; otherwise the field is emptied.
		if(ModCommon.strCleanField(m_adapterRecipe.getItem(selectedPos).getSource()).length()>0
		&& ModCommon.strCleanField(m_adapterRecipe.getItem(selectedPos).getLinkSrc()).length()>0) {
			
			fSource.setText(Html.fromHtml("資料來源 : <a href=\""+ m_adapterRecipe.getItem(selectedPos).getLinkSrc() 
										+ "\">"+ m_adapterRecipe.getItem(selectedPos).getSource() +"</a>"));
        	fSource.setMovementMethod(LinkMovementMethod.getInstance());
        	fSource.setLinkTextColor(Color.argb(255, 80, 100, 195)); 
		} else if(ModCommon.strCleanField(m_adapterRecipe.getItem(selectedPos).getSource()).length()>0) {
			
			fSource.setText(Html.fromHtml("資料來源 : " + m_adapterRecipe.getItem(selectedPos).getSource()));
        	
		}else {
			fSource.setText("");
		}
    	//rating part
		
        ModCommon.logMsg("b4 set rating");
    	try {
        		// A failure while setting the rating is ignored, which leaves the bar at its
        		// layout default.
        		mRatingBar.setRating(m_adapterRecipe.getItem(selectedPos).getRating()); 
    	} catch (Exception e) {}
       
    	mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// rowID stays -1 when the id is not numeric. The in-memory rating and the list
        		// change only when the database update reports success, so the list and the
        		// database keep the same value.
        		long rowID = -1;
        		try {
            		rowID = Long.parseLong(m_adapterRecipe.getItem(selectedPos).getID());     		
        		} catch (Exception e) {}
        		
        		if(mDbHelper.updateRecipeCommentByRowID(rowID, null, (int)mRatingBar.getRating(), null)) {
        			m_adapterRecipe.getItem(selectedPos).setRating((int)mRatingBar.getRating());
        			m_adapterRecipe.notifyDataSetChanged();
        		}
    	    }
        });
    	mABuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
 	    	      }
        });
        
    	    	
    	mADialog = mABuilder.create();
    	ModCommon.logMsg("b4 setView");
    	// Zero spacing lets the custom view fill the dialog.
    	mADialog.setView(lview,0,0,0,0);
    	ModCommon.logMsg("b4 show");
    	mADialog.show();   	
	}
   
 	private void updateRecipeDetail_ShowPhoto(View v,int pos, Drawable d) {      
 		// Shows a downloaded photo sized from the screen width: 70% for a landscape or square
 		// photo and 50% for a portrait one, with the height keeping the aspect ratio. A null
 		// drawable switches to the button state instead.
 		if(d!=null) {
	    	Button btnPhoto = (Button) v.findViewById(R.id.frm_recipe_btn_photo);

	    	ImageView fRecipePic = (ImageView) v.findViewById(R.id.frm_recipe_image);
	    	ImageView fRecipePicSticker = (ImageView) v.findViewById(R.id.frm_recipe_image_sticker);

	        btnPhoto.setVisibility(View.GONE);

	        fRecipePic.setVisibility(View.VISIBLE);
	        fRecipePicSticker.setVisibility(View.VISIBLE);

		    double photoWidth;

		    if(d.getIntrinsicWidth()>=d.getIntrinsicHeight()) {
		    	photoWidth = mMetrics.widthPixels * 0.7; 
		    } else {
		    	photoWidth = mMetrics.widthPixels * 0.5; 
		    }
	    	// E.g. a 720-pixel screen and an 800x600 photo give width 504 and height 504 * 600 /
	    	// 800 = 378; a 600x800 photo gives 360 by 480.
	    	double photoHeight = photoWidth * (1.0*d.getIntrinsicHeight() / d.getIntrinsicWidth());
    	
	    	RelativeLayout.LayoutParams relFrameLO = new RelativeLayout.LayoutParams((int)photoWidth,(int)photoHeight);
	    	relFrameLO.topMargin = (int) (30*m_density);
	    	fRecipePic.setLayoutParams(relFrameLO);
	
	        fRecipePic.setImageDrawable(d);
	        fRecipePicSticker.setImageResource(R.drawable.tape);
 		} else {
 			updateRecipeDetail_NoPhoto(v, pos);
 		}
 	}
  	
	private void updateRecipeDetail_NoPhoto(View v,final int pos) {
		//reset picture
		Button btnPhoto = (Button) v.findViewById(R.id.frm_recipe_btn_photo);
		// On a click, the row position and the clicked button go to showDialogDetail_GetPhoto,
		// which uses the button's parent to find the image views.
		ImageView fRecipePic = (ImageView) v.findViewById(R.id.frm_recipe_image);
		ImageView fRecipePicSticker = (ImageView) v.findViewById(R.id.frm_recipe_image_sticker);
		
		btnPhoto.setVisibility(View.VISIBLE);
		fRecipePic.setVisibility(View.GONE);
		fRecipePicSticker.setVisibility(View.GONE);
			
		btnPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                Object obj[]={pos,v};

				new showDialogDetail_GetPhoto().execute(obj);
			}
		});	
	}
    
	private Drawable ImageOperations(Context ctx, String httplink, String saveFilename) {
	    try {
	        // Opens the link, reads its content as a stream and decodes it. Any exception ends in
	        // the catch and returns null, including a content object that is not an InputStream.
	        URL url = new URL(httplink);
	        InputStream is = (InputStream) url.getContent();
	        
	        return Drawable.createFromStream(is, "src");
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }

	}

    
    private void showDialog1stRecipeImport()
    {
    	// Chooses the start-up prompt. With no imported version or an empty table it offers the
    	// first import; online it may offer an update; offline it may ask for a reset or give a
    	// hint on how to get a menu.
    	int dbRcdCount = mDbHelper.fetchDBRecordCount();
    	
    	ModCommon.logMsg("[1stRecipeimport]: # of db rcd: "+dbRcdCount);
    	
		if(mPrefLatestXMLVersion.trim().equals("") || dbRcdCount<=0) {
			
			mABuilder = new AlertDialog.Builder(this);
			View lview = getLayoutInflater().inflate(R.layout.frm_alertdialog, null);
	  		
	        mABuilder.setView(lview);  	
	        
	    	mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	            	// importRecipeInfo's doInBackground does not read its arguments.
	            	new importRecipeInfo().execute("","");
	    	    	      }
	        });
	    	mABuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	    	    	      }
	        });
	        
	    	mADialog = mABuilder.create();
	
	    	((ImageView)lview.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
	    	TextView title = (TextView)lview.findViewById(R.id.frm_alertdialog_title);
	        	title.setText("歡迎");
	        	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);
	    	TextView message = (TextView)lview.findViewById(R.id.frm_alertdialog_text);
	        	message.setText("\n快速提示:\n1. 啟用之前,點擊 [匯入食譜] 下載食譜數據庫"
	        			+ "\n2. 選擇您的偏好（例如餸菜數量 / 湯數量）"
	        			+ "\n3. 'Chok Chok' (搖動) 機身 / 按[" + this.getString(R.string.frmmain_menu_refresh) 
	        			+ "] 按鈕 (Refresh button)"
	        			+ "\n4. 菜單會自動顯示。"
	        			+ "\n\n請準備好您的[網絡連接]。"
	        			+ "\n您是否要 [匯入] 食譜數據庫?"
	        			+ "\n");
	
	        	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
	        	message.setMovementMethod(LinkMovementMethod.getInstance());
	        	message.setLinkTextColor(Color.argb(255, 180, 200, 255)); 
	        	 
	    	mADialog.show();   	
		
		} else if(isValidStatusNetwork()) {
			
			int dateDiff;
			
		  	// Converts the stored check date to epoch seconds and lets ModCommon compute the day
		  	// difference from that value.
		  	dateDiff = ModCommon.getDateDifferentinDay(String.valueOf(ModCommon.strFormatDate(mPrefLastWebCheck, ModCommon.FORMAT_Date).getTime()/1000));
		  	
			// An update prompt appears only when at least mXMLCheckDateThreshold days have passed
			// and the server check returns 0, the value showDialogRecipeImport treats as new data
			// available.
			if(dateDiff>=mXMLCheckDateThreshold && ModCommon.getWebXML2IsUpToDate(mPrefLatestXMLVersion)==0)
			{
				showDialogRecipeImport();
			}
			
		} else {
			// Reached only when isValidStatusNetwork returned false. A stored version string that
			// sorts before the fixed one leads to showDialogRecipeReset, which repeats the network
			// check and shows its toast while still offline; otherwise an empty list gets a shake
			// hint.
			if(mPrefLatestXMLVersion.compareTo("20120930")<0) {
				showDialogRecipeReset();
			} else if(m_adapterRecipe.items.size()==0){
				Toast.makeText(getApplicationContext(), "'Chok Chok' (搖動) 機身 / 按["
													  + this.getString(R.string.frmmain_menu_refresh) 
													  + "]\n菜單會自動顯示。", Toast.LENGTH_LONG).show();
			} 
		}
    }


    
    private void showDialogRecipeImport()
    {
	    ModCommon.logMsg("[import recipe]: b4 check network");
	    
		// Offline, only a toast appears; the dialog and the version query below need the network.
		if(!isValidStatusNetwork()) {
		    ModCommon.logMsg("[import recipe]: after check network");
			
			Toast.makeText(getApplicationContext(), "未有[網絡連接].\n請準備好您的[網絡連接]後再嘗試 [匯入] 食譜數據庫", Toast.LENGTH_SHORT).show();
			
		} else {
		
			mABuilder = new AlertDialog.Builder(this);
			View lview = getLayoutInflater().inflate(R.layout.frm_alertdialog, null);
	  		
	        mABuilder.setView(lview);  	
	        
	    	mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        	    ModCommon.logMsg("[import recipe]: b4 on positive button click");
	            	new importRecipeInfo().execute("","");
	        	    ModCommon.logMsg("[import recipe]: after import");
	            	
	    	    }
	        });
	    	mABuilder.setNegativeButton("稍後", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	    	    	// Later stores a new last-web-check date, which restarts the
	    	    	// mXMLCheckDateThreshold wait before the next automatic prompt.
	    	    	updatePreferenceLastWebCheck();
	    	    }
	        });
	        
	    	mADialog = mABuilder.create();
	
	    	((ImageView)lview.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
	    	TextView title = (TextView)lview.findViewById(R.id.frm_alertdialog_title);
	        	title.setText(R.string.frmmain_menu_data_import);
	        	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);
	    	TextView message = (TextView)lview.findViewById(R.id.frm_alertdialog_text);
	    	
		    ModCommon.logMsg("[import recipe]: b4 get xml update");
			String tmpMsg = "";
			// Chooses the first message line: 0 announces new data, 1 says the data is current,
			// and any other result adds no line.
			int isXMLUpdate = ModCommon.getWebXML2IsUpToDate(mPrefLatestXMLVersion);
			if(isXMLUpdate == 0) {
				tmpMsg = "\n有新的食譜數據庫。";
			} else if(isXMLUpdate == 1) {
				tmpMsg = "\n您的數據庫為最新狀態。";
			} else {
				tmpMsg = "";
			}
			
	        message.setText(tmpMsg 
	        		+ "\n您是否要 [匯入/更新] 食譜數據庫?" 
	        		+ "\n(更新食譜數據庫不會刪除您現有的食譜評分★★★★★)" 
	        		+ "\n");
	        ModCommon.logMsg("[import recipe]: after get xml update");
	       	message.setMovementMethod(LinkMovementMethod.getInstance());
	       	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
	       	message.setLinkTextColor(Color.argb(255, 180, 200, 255)); 
	        
	    	mADialog.show();  
		}
    }

    private void showDialogRecipeReset()
    {
		// Same flow as showDialogRecipeImport with a fixed message; confirm runs the same full
		// import.
		if(!isValidStatusNetwork()) {
			
			Toast.makeText(getApplicationContext(), "未有[網絡連接].\n請準備好您的[網絡連接]後再嘗試 [重設] 食譜數據庫", Toast.LENGTH_SHORT).show();
			
		} else {
		
			mABuilder = new AlertDialog.Builder(this);
			View lview = getLayoutInflater().inflate(R.layout.frm_alertdialog, null);
	  		
	        mABuilder.setView(lview);  	
	        
	    	mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	            	new importRecipeInfo().execute("","");
	    	    	      }
	        });
	    	mABuilder.setNegativeButton("稍後", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	    	    	updatePreferenceLastWebCheck();
	    	    	      }
	        });
	        
	    	mADialog = mABuilder.create();
	
	    	((ImageView)lview.findViewById(R.id.frm_alertdialog_image)).setImageResource(R.drawable.icon);
	    	TextView title = (TextView)lview.findViewById(R.id.frm_alertdialog_title);
	        	title.setText(R.string.frmmain_menu_data_import);
	        	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 8);
	    	TextView message = (TextView)lview.findViewById(R.id.frm_alertdialog_text);
	        	message.setText("程式更新\n您需要 [重設] 食譜數據庫.\n");
	
	        	message.setMovementMethod(LinkMovementMethod.getInstance());
	        	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 2);
	        	message.setLinkTextColor(Color.argb(255, 180, 200, 255)); 
	        	
	    	mADialog.show();  
		}
    }
    
    private Spanned[] translateRecipeDetail(int selectedPos) {
    	// Collects the twelve text fields in a fixed order, from the name at 0 to the tips at 11,
    	// and showDialogDetail reads them back by these indexes.
    	String[] tmpMsg = new String[12];
    	Spanned[] spanneds = new Spanned[tmpMsg.length];
    	Language fromLang = Language.CHINESE_TRADITIONAL;
    	Language toLang = mPrefTranslateLang.length()>0 ? Language.fromString(mPrefTranslateLang) : null;
    	
    	tmpMsg[0] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getName());
    	tmpMsg[1] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getCategory());
    	tmpMsg[2] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getMethodType());
    	tmpMsg[3] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getCuisine());
    	
    	tmpMsg[4] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getIngredientType());
    	tmpMsg[5] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getDifficulty());
    	tmpMsg[6] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getTime());
    	tmpMsg[7] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getIngredient());
    	
    	tmpMsg[8] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getMarinade());
    	tmpMsg[9] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getSeasoning());
    	tmpMsg[10] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getMethod());
    	tmpMsg[11] = ModCommon.strReplaceEmpty(m_adapterRecipe.getItem(selectedPos).getTips());

    	// Without a translate language toLang is null. This runs in showRecipeDetail's background step.
    	return ModCommon.strTranslate(tmpMsg,fromLang, toLang);
    	
    }

    private void showDialogSearch()
    {
        ModCommon.logMsg("show dialog search");

        //create the dialog
        mABuilder = new AlertDialog.Builder(this);
        // Builds the search dialog; confirm passes the trimmed keyword, the spinner position, the
        // star rating and the or-above flag to refreshListDB_Search.
        View lview = getLayoutInflater().inflate(R.layout.frm_search, null);
        final TextView tKeyword = (TextView) lview.findViewById(R.id.frmsearch_keyword);
        final Spinner spType = (Spinner) lview.findViewById(R.id.frmsearch_spin_ingredientType);
        final RatingBar rbFavorite = (RatingBar) lview.findViewById(R.id.frmsearch_ratingbar);
        final CheckBox cbStarOrAbove = (CheckBox) lview.findViewById(R.id.frmsearch_cb_orabove);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.search_ingredienttype_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        spType.setSelection(0);
        // The selection is read only when confirm is pressed, so these callbacks do nothing.
        spType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            public void onNothingSelected(AdapterView parent) {
                // Do nothing.
            }
        });

        mABuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refreshListDB_Search(tKeyword.getText().toString().trim(), spType.getSelectedItemPosition(), rbFavorite.getRating(), cbStarOrAbove.isChecked());
                mADialog.dismiss();
            }
        });
        mABuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mADialog = mABuilder.create();
        ModCommon.logMsg("b4 setView");

        mADialog.setView(lview,0,0,0,0);
        ModCommon.logMsg("b4 show");
        mADialog.show();
    }

    
    private void refreshListDB(boolean isNewSearch) {
   	    // Clears the list and rebuilds it with the pinned recipes first in both branches. A new
   	    // search then adds random picks that exclude the pinned ids, while a reload adds the
   	    // stored last menu.
   	    ModCommon.logMsg("refreshListRcd b4 portfolio.clear");

        m_adapterRecipe.clear();
        
        if(isNewSearch) {
	        // 1. all pinned first
	        // 2. add new result
	        refreshListDB_AddArrayList2ClsByID(mPrefPinnedMenu,true);
	        refreshListDB_AddArrayList2ClsByRandom(mPrefPinnedMenu);
        } else {
	        refreshListDB_AddArrayList2ClsByID(mPrefPinnedMenu,true);
        	refreshListDB_AddArrayList2ClsByID(mPrefLastMenu,false);
        }
        
        // With no rows, an empty table prompts an import, and a non-empty one reports no matching
        // menu in the title.
        if(m_adapterRecipe.items.size()>0) {
   	        updateActivityTitle("");
        } else {
        	if(mDbHelper.fetchDBRecordCount()<=0) {
   	        	updateActivityTitle("");
   	        	showDialogRecipeImport();
        	} else {
        		updateActivityTitle("[沒有相關菜單]");
        	}
        }

	    ModCommon.logMsg("refreshListRcd b4 notifyDatasetchanged");

        m_adapterRecipe.notifyDataSetChanged();
    	// Replays the layout animation set in initLayoutListview on the new rows.
    	ls1.startLayoutAnimation();
        
    }
   
    private void refreshListDB_AddArrayList2ClsByRandom(String exceptIDRange) {
		// Strips the '#' markers before querying, e.g. "#12,#40," becomes "12,40," and then goes
		// through strTrimField with ','.
		ArrayList<ClsRecipe> m_recipeRcds = getRecipeClsArrayByRandom(ModCommon.strTrimField(ModCommon.strReplaceSubstringAll(exceptIDRange,"#",""),','));
	   	if( m_recipeRcds!=null && m_recipeRcds.size()>0)
	    {
	   		// Rebuilds the last menu from the random picks only, e.g. ids 5 and 9 give "#5,#9,".
	   		String menu = "";
	   		
	   		for (int i=0; i<m_recipeRcds.size();i++) {
	   			m_adapterRecipe.add(m_recipeRcds.get(i));
	    		//add to last menu
	   			menu = menu + "#" + m_recipeRcds.get(i).getID() + ",";
	   		}
	   		
	   		// Saved only when the query returned rows, so an empty result keeps the previous last
	   		// menu.
	   		updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_LastMenu, menu);
	   		mPrefLastMenu = menu;
	    }     	
    }

    private void refreshListDB_AddArrayList2ClsByID(String IDRange,boolean isPinned) {
		// Rows loaded for pinned ids get the "true" checkbox state, which getView shows as a
		// ticked box.
		ArrayList<ClsRecipe> m_recipeRcds = getRecipeClsArrayByID(ModCommon.strTrimField(ModCommon.strReplaceSubstringAll(IDRange,"#",""),','));
	   	if( m_recipeRcds!=null && m_recipeRcds.size()>0)
	    {
	   		for (int i=0; i<m_recipeRcds.size();i++) {
	   			if(isPinned) {
	   				m_recipeRcds.get(i).setIsCBChange("true");
	   			}
	   			m_adapterRecipe.add(m_recipeRcds.get(i));
	   		}
	    }     	
    }

    private void refreshListDB_Search(String keyword, int ingredient, float rating, boolean isRatingOrAbove) {
        // Replaces the list with search results only; pinned recipes are not added here.
        ModCommon.logMsg("refreshListRcd b4 portfolio.clear");

        m_adapterRecipe.clear();

        ArrayList<ClsRecipe> m_recipeRcds = getRecipeClsArrayBySearch(keyword, ingredient, rating, isRatingOrAbove);

        if( m_recipeRcds!=null && m_recipeRcds.size()>0)
        {
            for (int i=0; i<m_recipeRcds.size();i++) {
                m_adapterRecipe.add(m_recipeRcds.get(i));
            }
        }
        if(m_adapterRecipe.items.size()>0) {
            updateActivityTitle("");
        } else {
            if(mDbHelper.fetchDBRecordCount()<=0) {
                updateActivityTitle("");
                showDialogRecipeImport();
            } else {
                updateActivityTitle("[沒有相關菜單]");
            }
        }

        ModCommon.logMsg("refreshListRcd b4 notifyDatasetchanged");

        m_adapterRecipe.notifyDataSetChanged();
        ls1.startLayoutAnimation();

    }

    public ArrayList<ClsRecipe> getRecipeClsArrayByRandom(String exceptIDRange) {
    	// Builds a random menu of mPrefWheelSoup soups plus mPrefWheelDish+1 dishes, with one
    	// query per group. Each query excludes the recipes already picked and the ids in
    	// exceptIDRange, and every group uses the rating filter chosen on the star wheel.
    	ArrayList<ClsRecipe> tmpArrList = new ArrayList<ClsRecipe>();
    	
    	ContentValues args = new ContentValues();
    	Cursor tmpDBCursor;
	  	
       	try {
       		//split the dish count between vegetable and meat
       		int tmpDishNumVegetable = 0;
       		int tmpDishNumMeat = 0;
       		// Splits the dish count by truncation: 4 dishes give 2 vegetable and 2 meat in case 0,
       		// 1 vegetable and 2 meat in case 1, and 2 vegetable and 1 meat in case 2. A
       		// mPrefWheelFavorite value outside 0..2 leaves both at 0.
       		switch (mPrefWheelFavorite) {
       			case 0:	//none
       				tmpDishNumVegetable = (int)((mPrefWheelDish+1) * 0.5);
       				tmpDishNumMeat = (int)((mPrefWheelDish+1) * 0.5);
       				break;
       			case 1: //多肉少菜
       				tmpDishNumVegetable = (int)((mPrefWheelDish+1) * 0.3);
       				tmpDishNumMeat = (int)((mPrefWheelDish+1) * 0.7);
       				break;
       			case 2: //少肉多菜
       				tmpDishNumVegetable = (int)((mPrefWheelDish+1) * 0.7);
       				tmpDishNumMeat = (int)((mPrefWheelDish+1) * 0.3);
       				break;
       		}
       		// Dishes left over after truncation are fetched without a meat or vegetable target,
       		// e.g. 4 dishes in case 1 give 4 - 1 - 2 = 1.
       		int tmpDishNumAll = (mPrefWheelDish+1) - tmpDishNumVegetable - tmpDishNumMeat;
       		
    	    // Unrated recipes count as 3 stars in the filter, matching the DEFAULT_RATING used
    	    // when rows are read.
    	    String ratingField = "IFNULL(rating,3)";
    	    
    	    if(mPrefWheelSoup>0) {	//prefWheelSoup==0: none
    		    args.clear();
           		// Each ContentValues key is a SQL expression and its value the rest of the
           		// condition, here "='" plus the soup category plus "'"; the pairs are handed to
           		// ClsDbAdapter.
           		args.put("category", "='"+FOOD_Cat_Soup+"'");
           		// Joins the ids picked so far with exceptIDRange, e.g. "12," + "7,8" gives
           		// "12,7,8"; getDBStmtExcludeRowID already ends each id with a comma, so the two
           		// parts form one list.
           		args.put("r._id"," not in (" + ModCommon.strTrimField(getDBStmtExcludeRowID(tmpArrList) + exceptIDRange,',') + ")");
           		args.put(ratingField, WHEELMENU_StarStmtValue[mPrefWheelStar]);
           		tmpDBCursor = mDbHelper.fetchRecipeNCommentRcdRandom(mPrefWheelSoup, args);
               	tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);
    	    }
    	    
    	    //meat dishes: one at a time, excluding vegetables and the most frequent meat so far
	    	if(tmpDishNumMeat>0) {
		    	// Meat dishes are fetched one query at a time so the exclusion can be recomputed
		    	// after each pick; e.g. after two chicken dishes and one beef dish, the next query
		    	// excludes both FOOD_IngType_Chick and FOOD_IngType_Vegetable.
		    	for(int i=0;i < tmpDishNumMeat;i++) {
			    	String excludeIngType = getDBStmtExcludeMeat(tmpArrList);
			    	if(excludeIngType.length()>0) {
			    		excludeIngType = excludeIngType + ",'" + FOOD_IngType_Vegetable + "'";				
			    	} else {
			    		excludeIngType = "'" + FOOD_IngType_Vegetable + "'";
			    	}
			    	
			    	args.clear();
	            	args.put("category","<>'"+FOOD_Cat_Soup+"'"); 
            		args.put("ingredientType"," not in ("+excludeIngType+")");
            		args.put("r._id"," not in (" + ModCommon.strTrimField(getDBStmtExcludeRowID(tmpArrList) + exceptIDRange,',') + ")");
            		args.put(ratingField, WHEELMENU_StarStmtValue[mPrefWheelStar]);
	            	// Asks for one row per iteration; when none matches, the list does not grow,
	            	// so the menu can end up with fewer dishes than requested.
	            	tmpDBCursor = mDbHelper.fetchRecipeNCommentRcdRandom(1L, args);
	            	
	            	tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);
		    	}
	    	}
	    	
	    	if(tmpDishNumAll>0) {
		    	// The remaining dishes exclude only the most frequent meat type, so vegetables can
		    	// appear here too.
		    	String excludeIngType = getDBStmtExcludeMeat(tmpArrList);
		    	
			    args.clear();
	        	args.put("category","<>'"+FOOD_Cat_Soup+"'"); 
        		args.put("ingredientType"," not in ("+excludeIngType+")");
				args.put("r._id"," not in (" + ModCommon.strTrimField(getDBStmtExcludeRowID(tmpArrList) + exceptIDRange,',') + ")");
        		args.put(ratingField, WHEELMENU_StarStmtValue[mPrefWheelStar]);
	        	tmpDBCursor = mDbHelper.fetchRecipeNCommentRcdRandom(tmpDishNumAll, args);
	        	
	        	tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);
	    	}
	    	
		    if(tmpDishNumVegetable>0) {
			    
			    args.clear();
            	args.put("category","<>'"+FOOD_Cat_Soup+"'");
        		// Vegetable dishes are fetched last and only from FOOD_IngType_Vegetable.
        		args.put("ingredientType"," in ('" + FOOD_IngType_Vegetable + "')");
        		args.put("r._id"," not in (" + ModCommon.strTrimField(getDBStmtExcludeRowID(tmpArrList) + exceptIDRange,',') + ")");
        		args.put(ratingField, WHEELMENU_StarStmtValue[mPrefWheelStar]);
	        	tmpDBCursor = mDbHelper.fetchRecipeNCommentRcdRandom(tmpDishNumVegetable, args);
	        	
	        	tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);
		    }

        } catch(Exception e) {
        	// On any exception a toast is shown, and the rows collected so far are still returned.
        	Toast.makeText(getApplicationContext(), "無法擷取資料。請重試", Toast.LENGTH_SHORT).show();
        } 	
   		
	    return tmpArrList;
    }

    public ArrayList<ClsRecipe> getRecipeClsArrayByID(String IDlist) {
    	ArrayList<ClsRecipe> tmpArrList = new ArrayList<ClsRecipe>();
    	
    	ContentValues args = new ContentValues();
    	Cursor tmpDBCursor;
	  	
       	try {
    	    args.clear();
    	    // IDlist is a comma-separated id list used as it is inside "in (...)".
    	    args.put("r._id"," in ("+IDlist+")");
    	    tmpDBCursor = mDbHelper.fetchRecipeNCommentRcd(args);
        	tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);

        } catch(Exception e) {
        	Toast.makeText(getApplicationContext(), "無法擷取資料。請重試", Toast.LENGTH_SHORT).show();
        } 	
   		
	    return tmpArrList;
    }

    public ArrayList<ClsRecipe> getRecipeClsArrayBySearch(String keyword, int ingredient, float rating, boolean isRatingOrAbove) {
        // Searches in two passes. Recipes whose name contains the keyword come first, then recipes
        // whose ingredient, marinade, seasoning or tips text contains it; the first pass's ids are
        // excluded from the second, so no recipe appears twice.
        ArrayList<ClsRecipe> tmpArrList = new ArrayList<ClsRecipe>();

        ContentValues args = new ContentValues();
        Cursor tmpDBCursor;

        try {

            String ratingField = "IFNULL(rating,3)";
            //escape quotes so the keyword stays inside the SQL string literal
            String keywordSql = keyword == null ? null : keyword.replace("'", "''");

            args.clear();
            args.put("name"," like '%"+keywordSql+"%'");
            // Spinner position 0 adds no filter, position 1 filters on category, and any other
            // position filters on ingredientType, using the value at the same index of the
            // parallel resource array.
            if(ingredient>0) {
                String[] ingredientArray = getResources().getStringArray(R.array.search_ingredienttype_listvalue);
                String ingredientValue = ingredientArray[ingredient];
                if(ingredient==1) {
                    args.put("category", " = '"+ingredientValue+"'");
                } else {
                    args.put("ingredientType", " = '"+ingredientValue+"'");
                }
            }
            // The rating becomes a float string, e.g. 3 stars gives ">=3.0" with the checkbox
            // ticked and "=3.0" without it.
            args.put(ratingField, (isRatingOrAbove?">=":"=") + String.valueOf(rating));

            tmpDBCursor = mDbHelper.fetchRecipeNCommentRcd(args);
            tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);

            args.clear();

            args.put("r._id"," not in (" + ModCommon.strTrimField(getDBStmtExcludeRowID(tmpArrList),',') + ")");
            args.put("ingredient||marinade||seasoning||tips"," like '%"+keywordSql+"%'");
            if(ingredient>0) {
                String[] ingredientArray = getResources().getStringArray(R.array.search_ingredienttype_listvalue);
                String ingredientValue = ingredientArray[ingredient];
                if(ingredient==1) {
                    args.put("category", " = '"+ingredientValue+"'");
                } else {
                    args.put("ingredientType", " = '"+ingredientValue+"'");
                }
            }
            args.put(ratingField, (isRatingOrAbove?">=":"=") + String.valueOf(rating));

            tmpDBCursor = mDbHelper.fetchRecipeNCommentRcd(args);
            tmpArrList = getDBRcd2ArrayList(tmpDBCursor,tmpArrList);

        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "無法擷取資料。請重試", Toast.LENGTH_SHORT).show();
        }

        return tmpArrList;
    }

    private ArrayList<ClsRecipe> getDBRcd2ArrayList(Cursor tmpDBCursor, ArrayList<ClsRecipe> tmpArrList) {
	    // Hands the cursor's lifetime to the activity, appends one ClsRecipe per row to tmpArrList
	    // in cursor order, and returns that same list.
	    startManagingCursor(tmpDBCursor);
		
	   	ClsRecipe o1;
	    
	    ModCommon.logMsg("getRecipe(soup) getCount:" + tmpDBCursor.getCount());

	    if(tmpDBCursor.getCount() > 0){
	        tmpDBCursor.moveToFirst();
	        for(int i=0; i<tmpDBCursor.getCount(); i++){
	        	o1 = getDBRcd2ClsRecipe(tmpDBCursor);
	        	tmpArrList.add(o1);
	        	tmpDBCursor.moveToNext();
	        }
	    }
    	
    	return tmpArrList;
    }

    private ClsRecipe getDBRcd2ClsRecipe(Cursor rcd) {
    	// Maps one cursor row to a ClsRecipe; getColumnIndexOrThrow throws
    	// IllegalArgumentException when a column is missing, and the exception reaches the
    	// caller's catch.
    	ClsRecipe o1;

    	o1 = new ClsRecipe();
 	    o1.setID(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("_id"))));
	    o1.setName(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("name"))));
	    o1.setCategory(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("category"))));
	    o1.setMethodType(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("methodType"))));
	 	o1.setCuisine(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("cuisine"))));
	 	o1.setIngredientType(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("ingredientType"))));
	 	
	 	o1.setDifficulty(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("difficulty"))));
	 	o1.setTime(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("time"))));
	 	o1.setFlavor(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("flavor"))));
	 	o1.setIngredient(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("ingredient"))));
	 	
	 	o1.setMarinade(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("marinade"))));
	 	o1.setSeasoning(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("seasoning"))));
	 	o1.setMethod(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("method"))));
	 	o1.setTips(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("tips"))));
	 	
	 	o1.setSource(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("source"))));
	 	o1.setLinkSrc(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("linkSrc"))));
	 	o1.setLinkPhoto(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("linkPhoto"))));
	 	o1.setStartMth(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("mthStart"))));
	 	o1.setEndMth(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("mthEnd"))));
	 	o1.setFlagFavorite(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("favorite"))));
	 	// A null rating becomes DEFAULT_RATING; any other text is parsed as an integer.
	 	String tmpStr = rcd.getString(rcd.getColumnIndexOrThrow("rating"));
	 	o1.setRating(tmpStr==null ? DEFAULT_RATING : Integer.parseInt(tmpStr));
	 	o1.setRemarks(ModCommon.strReplaceDBDefaultField(rcd.getString(rcd.getColumnIndexOrThrow("remarks"))));
		
    	return o1;
    }
    
    private String getDBStmtExcludeRowID(ArrayList<ClsRecipe> tmpArrList) {
    	// Lists the ids of the given recipes, each followed by a comma, e.g. ids 3 and 8 give
    	// "3,8,"; null or empty input gives "".
    	String excludeStmt = "";
    	
    	if(tmpArrList!=null && tmpArrList.size()>0) {
    		for (int i=0; i<tmpArrList.size(); i++) {
    			excludeStmt = excludeStmt + tmpArrList.get(i).getID() + ",";
    		}
    		return excludeStmt;
    	} else {
    		return excludeStmt;
    	}
    }

    private String getDBStmtExcludeMeat(ArrayList<ClsRecipe> tmpArrList) {
    	// Returns the quoted meat type that strictly outnumbers both others, ready for a SQL "not
    	// in" list. A tie for the lead, such as one chicken and one beef dish, or no meat at all,
    	// returns "".
    	String excludeStmt = "";
    	int countChick = 0;
    	int countBeef = 0;
    	int countPork = 0;
		
    	if(tmpArrList!=null && tmpArrList.size()>0) {
    		//count no. of each ingredient type
    		for (int i=0; i<tmpArrList.size(); i++) {
    			if(tmpArrList.get(i).getIngredientType().equals(FOOD_IngType_Chick)) {
    				countChick++;
    			} else if(tmpArrList.get(i).getIngredientType().equals(FOOD_IngType_Beef)) {
    				countBeef++;
    			} else if(tmpArrList.get(i).getIngredientType().equals(FOOD_IngType_Pork)) {
    				countPork++;
    			} //ignore other ingredient types
    		}
    		
			if (countChick>countBeef && countChick>countPork) {
				return "'" + FOOD_IngType_Chick +"'";
			} else if(countBeef>countChick && countBeef>countPork) {
				return "'" + FOOD_IngType_Beef +"'";
			} else if(countPork>countBeef && countPork>countChick) {
				return "'" + FOOD_IngType_Pork +"'";
			}
    	} else {
	    	return excludeStmt;
    	}
    	
    	return excludeStmt;
    }
    
    public String[][] getRecipe(boolean onlyNewUpdateRcd) {
	  Cursor rcd;
	  if(onlyNewUpdateRcd) {
	      rcd = mDbHelper.fetchRecipeRcdAll();
	  } else {
	      rcd = mDbHelper.fetchRecipeRcdAll();
	  }
	    
	  startManagingCursor(rcd);
	    
	  ModCommon.logMsg("getPortfoliio getCount:" + rcd.getCount());
	  
      if(rcd.getCount() > 0){
    	  String[][] ss = new String[rcd.getCount()][6];
          int i=0;
          rcd.moveToFirst();
          
          while(i < rcd.getCount()){
              rcd.moveToNext();
              i++;
          }
          
          return ss;
      }
      return null;
    }
    
    private String getErrorReason_Ad(int errorCode) {
    	// Unknown codes give an empty string.
    	String errorReason = "";
    	
    	//Internal error; can happen if the server returns invalid response
    	//Invalid request; can happen if you have not set the AdUnitId in your ad layout file or if a corrupt ad was returned.
    	//Network error; can happen if there is no connectivity
    	//No fill; can happen if there are no ads to show
    	switch (errorCode) {
    		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    			errorReason = "Internal error"; 
    			break;
    		case AdRequest.ERROR_CODE_INVALID_REQUEST:
    			errorReason = "Invalid request";
    			break;
    		case AdRequest.ERROR_CODE_NETWORK_ERROR:
    			errorReason = "Network Error";
    			break;
    		case AdRequest.ERROR_CODE_NO_FILL:
    			errorReason = "No fill";
    			break;
    	}
    	
    	return errorReason;
    }
    
    private void changeLocale() {
        // Makes mPrefLang both the default locale and the application resources' locale, then
        // rebuilds the wheel labels from strings resolved in that locale.
        Locale locale = new Locale(mPrefLang);
    	
    	Locale.setDefault(locale); 
    	Configuration config = new Configuration(); 
    	config.locale = locale; 
    	getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    	
    	String dish = this.getString(R.string.frmmain_wheel_dish);
    	// Index i means i+1 dishes, matching the mPrefWheelDish+1 count used in
    	// getRecipeClsArrayByRandom.
    	WHEELMENU_Dish = new String[] {"1 " + dish, 
     			    					"2 " + dish,
				 					 	"3 " + dish,
    					"4 " + dish,
    					"5 " + dish,
    					"6 " + dish,
    					"7 " + dish,
    					"8 " + dish,
    					"9 " + dish,
    					"10 " + dish,
    					"11 " + dish, 
    					"12 " + dish,
    					"13 " + dish,
    					"14 " + dish,
    					"15 " + dish};
    	// The index equals the number of soups, with 0 for none.
    	WHEELMENU_Soup = new String[] {this.getString(R.string.frmmain_wheel_soup_0)
       			    					,"1 湯"
    					,"2 湯"};
    	WHEELMENU_Favorite = new String[] {this.getString(R.string.frmmain_wheel_favorite_0)
       			    					,"多肉少菜"
    					,"少肉多菜"};
    	// Same length and order as WHEELMENU_StarStmtValue on the next line, so any new label
    	// needs a matching SQL fragment at the same index.
    	WHEELMENU_Star = new String[]{"所有", ">=2★", ">=3★", ">=4★", ">=5★", "1★", "2★", "3★", "4★", "5★"};
    	WHEELMENU_StarStmtValue = new String[]{">=1", ">=2", ">=3", ">=4", ">=5", "=1", "=2", "=3", "=4", "=5"};
    }
    
    
    public void handlePreferenceChange(int resultCode) {

		// Reloads every preference field first and then applies only what the result bits name;
		// e.g. a result with BIT_PrefLang set rebuilds the locale and the wheels, and BIT_FontSize
		// redraws the list rows at the new size.
		getPreferenceToVariables();
		
		//change language
		if((resultCode & ChokRiceKingSetting.BIT_PrefLang)==ChokRiceKingSetting.BIT_PrefLang) {
			changeLocale();
			initWheels();
		}
			
		//font size
		//refresh tab list
		if((resultCode & ChokRiceKingSetting.BIT_FontSize)==ChokRiceKingSetting.BIT_FontSize) {
			m_adapterRecipe.notifyDataSetChanged();
		}

    }
    
    //preference handling 
    public String getPreferenceString(String key, String defaultVal)
    {
        // Reads from the default shared preferences, the same store every preference method in
        // this class uses.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return settings.getString(key, defaultVal);
    }
    
    //preference handling 
    public int getPreferenceInt(String key, int defaultVal)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return settings.getInt(key, defaultVal);
    }
    
    
    public void getPreferenceToVariables()
    {
        // Copies each stored preference into its field, with the same defaults as the field
        // initialisers. Font size, sensitivity and the photo flag are stored as strings and go
        // through strToInt with a fallback value.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mPrefCurrVersion = settings.getString(ChokRiceKingSetting.PREFS_VAL_CurrentVersion, "");
        mPrefIsSlideBarOpen = settings.getInt(ChokRiceKingSetting.PREFS_VAL_IsSlideBarOpen, 1);
        mPrefWheelDish = settings.getInt(ChokRiceKingSetting.PREFS_VAL_WheelDish, 3);
        mPrefWheelSoup = settings.getInt(ChokRiceKingSetting.PREFS_VAL_WheelSoup, 1);
        mPrefWheelFavorite = settings.getInt(ChokRiceKingSetting.PREFS_VAL_WheelFavorite, 0);
        mPrefWheelStar = settings.getInt(ChokRiceKingSetting.PREFS_VAL_WheelStar, 0);
        mPrefLastWebCheck = settings.getString(ChokRiceKingSetting.PREFS_VAL_LastWebCheck, "");
        mPrefLatestXMLVersion = settings.getString(ChokRiceKingSetting.PREFS_VAL_LatestXMLVersion, "");
        mPrefLastMenu = settings.getString(ChokRiceKingSetting.PREFS_VAL_LastMenu, "");
        mPrefPinnedMenu = settings.getString(ChokRiceKingSetting.PREFS_VAL_PinnedMenu, "");
    	mPrefLang = settings.getString(ChokRiceKingSetting.PREFS_VAL_PrefLang,LANG_TC);
        // Any stored language other than LANG_TC is replaced by LANG_EN, and the normalized value
        // is written back. Loading preferences therefore also writes one.
        mPrefLang = mPrefLang.equals(LANG_TC) ? LANG_TC : LANG_EN;
    	updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_PrefLang, mPrefLang);
        mPrefIsChok = settings.getBoolean(ChokRiceKingSetting.PREFS_VAL_ChokCB,true);
        mPrefChokSensitivity = ModCommon.strToInt(
        		settings.getString(ChokRiceKingSetting.PREFS_VAL_ChokSensitivity, String.valueOf(600)),600);
        mPrefTranslateLang = settings.getString(ChokRiceKingSetting.PREFS_VAL_TranslateLang, "");
        mPrefFontSize = ModCommon.strToInt(
        		settings.getString(ChokRiceKingSetting.PREFS_VAL_FontSize, String.valueOf(0)),0);
        mPrefShowRecipePhoto = ModCommon.strToInt(
        		settings.getString(ChokRiceKingSetting.PREFS_VAL_ShowRecipePhoto, String.valueOf(0)),0);

        ModCommon.logMsg("after getpreference");
    }
    
    public void updatePreferenceInt(String key, int value) {
        // commit writes the change before returning, so a later read sees the new value.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(key, value);
	    editor.commit();    	
    }
    
    public void updatePreferenceString(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);
	    editor.commit();    	
    }
    
    public void updatePreferenceLastWebCheck() {
    		// Stores ModCommon's formatted date both in preferences and in mPrefLastWebCheck, so
    		// the two stay equal.
    		String tmp =  ModCommon.strFormatDateStr("",ModCommon.FORMAT_Date,ModCommon.FORMAT_Date);
    		updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_LastWebCheck, tmp);
    		mPrefLastWebCheck = tmp;
    }

	public static void updateProgressValue(int value, String msg, int rangeStart, int rangeEnd, int loopNum, int loopI) {
	    int progressValue = 0;
	    // A positive value is used directly; otherwise the position is interpolated from
	    // loopI/loopNum within rangeStart..rangeEnd, e.g. 40, 100, 200 rows and row 50 give 40 +
	    // 60 * 50 / 200 = 55.
	    if(value>0) {
	    	progressValue = value;
	    } else {
	    	progressValue = rangeStart + (int)((rangeEnd-rangeStart) * 1.0 * loopI / loopNum);
	    }
	    		
	    try {
		    // The bar only moves forward, except that 0 resets it. A call with every argument 0
		    // computes 0.0/0, which is NaN and casts to 0, so that call also resets the bar.
		    if(mPBarTitle.getProgress()<progressValue || progressValue==0) {
		    	mPBarTitle.setProgress(progressValue);
			}
	    } catch (Exception e) {}
	}   
    

	public void updateActivityTitle(String msg) {
		try {
			// Shows the app name plus msg both as the window title and in the custom title text;
			// an empty msg leaves the name followed by a space.
			this.setTitle(this.getString(R.string.app_name)+" "+msg);
			mtvPBarTitle.setText(this.getString(R.string.app_name)+" "+msg);
		} catch (Exception e) {}
	}
	
    public ImageView updateRecipeIngredientType(ImageView img, String ingredientType, String category) {
    	try {
	    	// The soup category takes precedence over the ingredient type, and unknown types get
	    	// the default icon; an exception, such as one from a null string, leaves the image
	    	// unchanged.
	    	if(category.equals(FOOD_Cat_Soup)) {	//soup
	    		img.setImageResource(R.drawable.food_soup);
	    	} else if(ingredientType.equals(FOOD_IngType_Chick)) {
	    		img.setImageResource(R.drawable.food_chicken);
	    	} else if(ingredientType.equals(FOOD_IngType_Beef)) {
	    		img.setImageResource(R.drawable.food_beef);
	    	} else if(ingredientType.equals(FOOD_IngType_Pork)) {
	    		img.setImageResource(R.drawable.food_pork);
	    	} else if(ingredientType.equals(FOOD_IngType_Vegetable)) {
	    		img.setImageResource(R.drawable.food_vegetable);
	    	} else if(ingredientType.equals(FOOD_IngType_Egg)) {
	    		img.setImageResource(R.drawable.food_egg);
	    	} else if(ingredientType.equals(FOOD_IngType_Fish)) {
	    		img.setImageResource(R.drawable.food_fish);
	    	} else {
		    	img.setImageResource(R.drawable.food_default);
	    	}
    	} catch (Exception e){}

    	return img;

    }

	 //---sensor listener---
    private final SensorEventListener mSensorListener = new SensorEventListener() {

    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	}

    	// Handles only samples more than 100 ms apart and computes speed as the change in the sum
    	// of the three axes divided by the interval, times 10000; e.g. a change of 10 over 150 ms
    	// gives about 667, above the default 600.
    	public void onSensorChanged(SensorEvent se) {
    		float speed;
    		
    		if(!mPrefIsChok) {
    			return;
    		}
    		
    		try {
	    		mSensorCurrTime = System.currentTimeMillis();
	    		long diffTime = mSensorCurrTime - mSensorLastTime;
	    		
	    		if(diffTime<=100) {
	    			return;
	    		}
	    		
	    		mSensorLastTime = mSensorCurrTime;
				mSensorX = se.values[SensorManager.DATA_X];
				mSensorY = se.values[SensorManager.DATA_Y];
				mSensorZ = se.values[SensorManager.DATA_Z];
				
				speed = Math.abs(mSensorX + mSensorY + mSensorZ - mSensorX_Last - mSensorY_Last - mSensorZ_Last) / diffTime * 10000;
				
				mSensorX_Last = mSensorX;
				mSensorY_Last = mSensorY;
				mSensorZ_Last = mSensorZ;
				
				// A shake over the threshold draws a new menu and posts the vibrating
				// notification.
				if (speed > mPrefChokSensitivity) {
		    		//no refresh while a dialog is showing
			  		boolean isDialogShow=false;
		    		if(mADialog!=null && mADialog.isShowing()) {
		    			isDialogShow = true;
		    		}
		    		if(!isDialogShow) {
		    			refreshListDB(true);
		    			notificationOn();
		    			ModCommon.logMsg("SensorEventListener=================");
		    		}
				}
    		} catch (Exception e) {}
		}
    	
    	
    	};

	    OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {

			// Each wheel writes its new index into the matching field and into preferences at
			// once, so the next refresh uses it.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(wheel.getId()==R.id.frm_main_wheelview_dish) {
	 				mPrefWheelDish = wheel.getCurrentItem();
	 				updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_WheelDish,mPrefWheelDish);
				} else if(wheel.getId()==R.id.frm_main_wheelview_soup) {
	 				mPrefWheelSoup = wheel.getCurrentItem();
	 				updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_WheelSoup,mPrefWheelSoup);
				} else if(wheel.getId()==R.id.frm_main_wheelview_favorite) {
	 				mPrefWheelFavorite = wheel.getCurrentItem();
	 				updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_WheelFavorite,mPrefWheelFavorite);
				} else if(wheel.getId()==R.id.frm_main_wheelview_star) {
					mPrefWheelStar = wheel.getCurrentItem();
	 				updatePreferenceInt(ChokRiceKingSetting.PREFS_VAL_WheelStar,mPrefWheelStar);
				}
			}
	        };
		    private boolean mWheelScrolled = false;

    /**
     * Keeps its own reference to the list passed to the base adapter, so add and clear through the
     * adapter show up in items, and items.size() matches the row count.
     */
    private class ClsAdapterRecipe extends ArrayAdapter<ClsRecipe> {

        private ArrayList<ClsRecipe> items;

	    public ClsAdapterRecipe(Context context, int textViewResourceId, ArrayList<ClsRecipe> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when one is given, so every field and the checkbox
                // must be set again for the current item.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.frm_main_tabstock_rowframe, null);
                }

            final ClsRecipe o = items.get(position);
                if (o != null) {
                   	TextView view=(TextView)v.findViewById(R.id.frm_main_tabstock_rowframe_RcdType);
                	TextView tt1 = (TextView) v.findViewById(R.id.frm_main_tabstock_rowframe_toptext1);
                	TextView tt2_1 = (TextView) v.findViewById(R.id.frm_main_tabstock_rowframe_toptext2_1);
                	TextView tt2_2 = (TextView) v.findViewById(R.id.frm_main_tabstock_rowframe_toptext2_2);
                    TextView mt1 = (TextView) v.findViewById(R.id.frm_main_tabstock_rowframe_midtext1);
                    TextView mt2 = (TextView) v.findViewById(R.id.frm_main_tabstock_rowframe_midtext2);

                    CheckBox cb = (CheckBox) v.findViewById(R.id.frm_main_CB);
                    ImageView imgIngredientType = (ImageView) v.findViewById(R.id.frm_main_tabstock_rowframe_ingredientType);
           	
                    
                    tt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize + 6);
                    tt2_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize - 2);
                    tt2_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize);
                    mt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize);
                    mt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_LAYOUTSIZE_FontSizeDefault + mPrefFontSize);
                                	
           			// Cleared first because a recycled row may still show the previous item's
           			// checkbox state.
           			cb.setChecked(false);
                    
                    if (tt1 != null) {
                          updateRecipeIngredientType(imgIngredientType,o.getIngredientType(),o.getCategory()); 
                          tt1.setText(String.valueOf(position+1) + ". " + o.getName());
                          tt2_1.setText(Html.fromHtml(ModCommon.strToHTML_Rating(String.valueOf(o.getRating()))));
                          tt2_2.setText(o.getDifficulty()+"難");
                          mt1.setText(ModCommon.strReplaceSubstringAll(o.getIngredient(), XML_NEWLINE, " "));
                          mt2.setText(o.getSource());   
                    }

                    // getIsCBChange holds "true" or "false" once a refresh or a tap has set it;
                    // any other value shows an unticked box.
                    if(o.getIsCBChange()=="true" || o.getIsCBChange()=="false") {
                        cb.setChecked(Boolean.parseBoolean(o.getIsCBChange()));
                    } else {
                        cb.setChecked(false);
                    }

                    //pin / unpin the recipe
                    cb.setOnClickListener(new CheckBox.OnClickListener() {
                        public void onClick(View v) {
                            CheckBox cBox = (CheckBox) v;
                            // Matching the whole "#id," entry keeps id 1 from matching "#12,".
                            // Pinning stops at 30 entries; past that, a toast appears and the box
                            // is unticked.
                            String pinnedRecipe = "#" + o.getID() + ",";

                            if(cBox.isChecked()) {
                                if(ModCommon.StrCountOccurence(mPrefPinnedMenu, "#")<30) {
                                    if(mPrefPinnedMenu.indexOf(pinnedRecipe)<0) {
                                        mPrefPinnedMenu = mPrefPinnedMenu + pinnedRecipe;
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "書籤已經用完.", Toast.LENGTH_SHORT).show();
                                    cBox.setChecked(false);
                                }
                            } else {
                                mPrefPinnedMenu = ModCommon.strReplaceSubstringAll(mPrefPinnedMenu,pinnedRecipe,"");
                            }

                        	// Saves the pinned list and stores the box state on the item, so a
                        	// recycled row redraws it correctly.
                        	updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_PinnedMenu, mPrefPinnedMenu);

                            o.setIsCBChange(String.valueOf(cBox.isChecked()));
                        }
                    });

                }

                return v;
        }
    }

	    class ListViewGesture extends ListView implements GestureDetector.OnGestureListener {
		/**
		 * Gesture listener on the list; each touch goes to the detector and then to the list's own
		 * handling, so scrolling and item taps keep working.
		 */
		private GestureDetector m_GestureScanner;
		/**
		 * Swipe thresholds in pixels: minimum horizontal travel, maximum vertical drift and
		 * minimum horizontal velocity.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		
		public ListViewGesture(Context c) {
			super(c);
			m_GestureScanner = new GestureDetector(this);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent me) {
			this.m_GestureScanner.onTouchEvent(me);
			return super.onTouchEvent(me);
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	              
	            // right to left swipe: no action
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            }
	            
	            // left to right swipe: no action
	            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            }
	        } catch (Exception e) {
	            // nothing
	        }
	        return true;
		}
		
		public void onLongPress(MotionEvent e) {
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	    
	    
	    private class showRecipeDetail extends AsyncTask<Integer, Integer, Object[]> {

	        @Override
	        protected void onPreExecute()
	        {
	            // Shows a cancellable spinner while the recipe at the given position is translated
	            // off the UI thread.
	            m_ProgressDialog = new ProgressDialog(ChokRiceKing.this);
	            m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            m_ProgressDialog.setTitle("載入中");
	            m_ProgressDialog.setMessage("請稍候...");
	            m_ProgressDialog.setCancelable(true);
	            m_ProgressDialog.show();
	        }

	        @Override
	        protected Object[] doInBackground(Integer... inparam) {
	        	// The result array holds the position at 0 and the translated Spanned fields at 1.
	        	Object[] obj = {inparam[0],translateRecipeDetail(inparam[0])};
	            return obj;
	        }

	        @Override
	        protected void onProgressUpdate(Integer... progress) {
	        }

	        @Override
	        protected void onPostExecute(Object[] inparam) {
	        	// The type checks guard the casts; the progress dialog is dismissed either way.
	        	if(inparam[0] instanceof Integer && inparam[1] instanceof Spanned[]) {
	             	showDialogDetail((Integer)inparam[0], (Spanned[])inparam[1]);
	        	}
	            m_ProgressDialog.dismiss();
	         }
	    }	

	    private class showDialogDetail_GetPhoto extends AsyncTask<Object, Integer, Object[]> {

	        @Override
	        protected void onPreExecute()
	        {
	            m_ProgressDialog = new ProgressDialog(ChokRiceKing.this);
	            m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            m_ProgressDialog.setMessage("載入相片中...");
	            m_ProgressDialog.setCancelable(true);
	            m_ProgressDialog.show();
	        }

	        @Override
	        protected Object[] doInBackground(Object... inparam) {
	        	// Downloads the photo off the UI thread; the result array holds the position, the
	        	// Drawable or null, and the photo button view.
	        	Object[] obj = {inparam[0],ImageOperations(getApplicationContext(), m_adapterRecipe.getItem((Integer)inparam[0]).getLinkPhoto(), "image.jpg"),inparam[1]};
	            return obj;
	        }

	        @Override
	        protected void onProgressUpdate(Integer... progress) {
	        }

	        @Override
	        protected void onPostExecute(Object[] inparam) {
		        	// A null download fails the Drawable check, so the dialog keeps its photo
		        	// button and only the progress dialog closes.
		        	if(inparam[0] instanceof Integer && inparam[1] instanceof Drawable && inparam[2] instanceof View) {
		        		//the photo button's parent holds the photo views
		        		View v = (View) ((View)inparam[2]).getParent();
		        		updateRecipeDetail_ShowPhoto(v,(Integer)inparam[0],(Drawable)inparam[1]);
		        	}
	            m_ProgressDialog.dismiss();
	         }
	    }
	    
	    private void regBatteryLevelReceiver() {
	    	//register receiver that handles battery changes
	    	BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
	    		public void onReceive(Context context, Intent intent) {
	    			
	    			// Converts the broadcast level to a percentage, e.g. level 45 on scale 50
	    			// gives 90; missing or invalid extras leave -1.
	    			int rawlevel = intent.getIntExtra("level", -1);
	    			int scale = intent.getIntExtra("scale", -1);
	    			int plugged = intent.getIntExtra("plugged",-1);
	    			int level = -1;
	    			if (rawlevel >= 0 && scale > 0)
	    					level = (rawlevel * 100) / scale;
	    			mBatteryLevel = level;
	    			mBatteryPlugged = plugged;
	    		}
	    	};
	    	
	    	IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    	registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	    }
	    
	    public boolean isValidStatusBattery() {
	    	return true;
	    }
	    
	    private class importRecipeInfo extends AsyncTask<String, Void, ArrayList<ClsRecipe>> {
	    	
	    	/**
	    	 * Records the web check date first, then downloads the recipe list, with lastUpdate
	    	 * receiving the data version. Only when the list is non-empty does it delete all
	    	 * recipe rows and insert the downloaded ones while advancing the title progress bar.
	    	 */
	    	@Override
	         protected ArrayList<ClsRecipe> doInBackground(final String... arg) {
	        	ArrayList<ClsRecipe> arrRecipe = null;
	        	
	    		try {
    			 	// Stored before the download, so a failed attempt still restarts the wait
    			 	// counted by mXMLCheckDateThreshold.
    			 	updatePreferenceLastWebCheck();

	    			StringBuilder lastUpdate = new StringBuilder();
	    			arrRecipe = ModCommon.getWebXML2RecipeClsArray(lastUpdate);
	    			updateProgressValue(35, "", 0, 0,0,0);

   	    			if(arrRecipe!=null && arrRecipe.size()>0){
	    				mDbHelper.deleteRecipeRcdAll();
	    				updateProgressValue(40, "", 0, 0,0,0);
	    				//replace all records with the downloaded ones
	    				for(int i=0; i<arrRecipe.size(); i++){
	    					// Moves the bar from 40 towards 100 as rows are inserted.
	    					ModCommon.updateProgressValueFromModCommon(0, "Updating info...", 40, 100, arrRecipe.size(), i);
	    					mDbHelper.createRecipeRcd(arrRecipe.get(i).getID()
                                                    ,arrRecipe.get(i).getName()
                                                    ,arrRecipe.get(i).getCategory()
                                                    ,arrRecipe.get(i).getMethodType()
                                                    ,arrRecipe.get(i).getCuisine()
                                                    ,arrRecipe.get(i).getIngredientType()
                                                    ,arrRecipe.get(i).getDifficulty()
                                                    ,arrRecipe.get(i).getTime()
                                                    ,arrRecipe.get(i).getFlavor()
                                                    ,arrRecipe.get(i).getIngredient()
                                                    ,arrRecipe.get(i).getMarinade()
                                                    ,arrRecipe.get(i).getSeasoning()
                                                    ,arrRecipe.get(i).getMethod()
                                                    ,arrRecipe.get(i).getTips()
                                                    ,arrRecipe.get(i).getSource()
	    						                    ,arrRecipe.get(i).getLinkSrc()
	    						                    ,arrRecipe.get(i).getLinkPhoto()
                                                    ,arrRecipe.get(i).getStartMth()
                                                    ,arrRecipe.get(i).getEndMth()
                                                    ,arrRecipe.get(i).getBias());
	    				}
	    				ModCommon.logMsg("created recipe: last ID["+arrRecipe.size()+"]");
	    			
	    				// The version is saved only after every row has been written without an
	    				// exception, so a stored version means a full import finished.
	    				updatePreferenceString(ChokRiceKingSetting.PREFS_VAL_LatestXMLVersion,lastUpdate.toString());
	    				mPrefLatestXMLVersion = lastUpdate.toString();
	    			}
	    		} catch(Exception e) {
	    			
	    		}

	    		// Resets the bar to 0 whether or not the import succeeded.
	    		updateProgressValue(0, "", 0, 0,0,0);
	    		
	    		return arrRecipe;
	         }
	    	 
	    	@Override
	        protected void onPostExecute(final ArrayList<ClsRecipe> arrRecipe) {

	        }
	    }
	 
    public boolean isValidStatusNetwork(){
	   // True only when an active network exists, background data is allowed, and that network is
	   // either connected Wi-Fi or a connected mobile network that is not roaming.
	   boolean netReturn = false;
	   ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

	   NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
	   
	   	if(netInfo!=null && mConnectivity.getBackgroundDataSetting()) {
		   	int netType = netInfo.getType();

		    if (netType == ConnectivityManager.TYPE_WIFI) {
		    	ModCommon.logMsg("[network status] wifi");
		    	netReturn = netInfo.isConnected();
		    } else if (netType == ConnectivityManager.TYPE_MOBILE
		    		&& !netInfo.isRoaming()) {
				ModCommon.logMsg("[network status] mobile/umts/roaming");
				netReturn = netInfo.isConnected();
		    } else {
		    	ModCommon.logMsg("[network status] no wifi/mobile");
				netReturn = false;
		    }		    	
	   	} else {
	    	ModCommon.logMsg("[network status] no connection");
			netReturn = false;
	   	}
	    
	   return netReturn;
    }
    
    
    private void notificationOn() {
        // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms; the notification carries no
        // text.
        long[] vibrate = {0, 100, 200};
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      	Notification notif = new Notification();
    	notif.vibrate = vibrate;
        nm.notify(LED_NOTIFICATION_ID, notif);
    }
     
    
}
