/*
 * Sets up the emulated phone for the tests and drives the app's dialogs. setUp starts the two
 * local HTTP servers once per JVM, and around() points the app's feed and HTTP proxy at them
 * through system properties, so it must run before an activity starts. The dialog helpers act on
 * whichever dialog shows on top, and each press idles the main looper so the work it posts has
 * run.
 */
package com.quarebex.chokriceking;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;
import translateserver.TranslateServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** The phone around the app in the tests: network, accelerometer, the feed and translation stand-ins. */
final class Phone {
	/**
	 * Both servers are kept for the whole JVM and never stopped, so later tests reuse the same
	 * ports.
	 */
	private static HttpServer feed;
	private static HttpServer translate;

	private Phone() {
	}

	/** The phone of the tests: the stand-ins left running, and tasks run as they are started. */
	static void setUp() throws IOException {
		if (feed == null) {
			feed = FeedServer.start(new File("stubs/feed"));
			translate = TranslateServer.start();
		}
		// Repeated on every call because Robolectric resets the sensor and connectivity shadows
		// between tests.
		around(feed, translate);
		// AsyncTask background work then runs on the calling thread; what it posts to the main
		// looper still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Points the app at the feed, and the translation library through the proxy settings at its
	 * stand-in, with background data on and an accelerometer.
	 */
	static void around(HttpServer feed, HttpServer translate) {
		System.setProperty(ModCommon.PROP_RecipeFeed, "http://127.0.0.1:" + feed.getAddress().getPort() + "/");
		// These JVM properties proxy plain http connections only, not https.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(translate.getAddress().getPort()));
		online(true);
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's sensor manager starts with no sensors.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * A first start: the what's-new dialog closed, the welcome dialog's confirm importing the feed,
	 * and the import prompt that the empty list opened beneath them closed with the back key.
	 */
	static ActivityController<ChokRiceKing> startImported() {
		ActivityController<ChokRiceKing> app = Robolectric.buildActivity(ChokRiceKing.class).setup();
		confirm();
		confirm();
		dialog().cancel();
		// Runs what the cancel posted before the controller is returned.
		idle();
		return app;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static ClsDbAdapter db() {
		return new ClsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	static void online(boolean online) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(online);
	}

	static ListView list(ChokRiceKing app) {
		return (ListView) ((ViewGroup) app.findViewById(R.id.frm_main_linearlayoutTab)).getChildAt(0);
	}

	/** The recipes the list shows, in order. */
	static List<ClsRecipe> rows(ChokRiceKing app) {
		ListView list = list(app);
		List<ClsRecipe> rows = new ArrayList<ClsRecipe>();
		// getItemAtPosition reads the adapter, so rows scrolled out of view are included too.
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((ClsRecipe) list.getItemAtPosition(i));
		}
		return rows;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top: the last shown that is still showing. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so once the top one closes the one beneath it
		// counts; a dialog that is not an AlertDialog fails the cast.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Presses a button of the dialog on top. */
	static void press(int which) {
		// Throws NullPointerException when no dialog shows.
		dialog().getButton(which).performClick();
		idle();
	}

	static void confirm() {
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
