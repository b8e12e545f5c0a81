/*
 * Renders one start of the app to a PNG on a 411 by 891 dp screen with native graphics. It runs
 * its own feed and translation servers instead of Phone's shared ones, applies Phone.around, idles
 * the looper, then draws the activity window and each showing dialog into a single bitmap. The
 * servers stop in the finally block even when drawing or writing fails.
 */
package com.quarebex.chokriceking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;
import translateserver.TranslateServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's part, not a test (the normal test run leaves it out): starts the recipe feed and
 * translation stand-ins, points the app at them, runs ChokRiceKing through its lifecycle on a
 * phone with an accelerometer and background data on, and saves a picture of the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		HttpServer feed = FeedServer.start(new File("stubs/feed"));
		HttpServer translate = TranslateServer.start();
		try {
			Phone.around(feed, translate);
			ActivityController<ChokRiceKing> app = Robolectric.buildActivity(ChokRiceKing.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			View screen = app.get().getWindow().getDecorView();
			// The decor view's laid-out size, set by the screen qualifiers, gives the bitmap's
			// size.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			// the first draw starts the list's layout animation, which leaves its rows scaled or
			// transparent in a still picture until it is cleared
			screen.draw(canvas);
			clearAnimations(screen);
			screen.draw(canvas);
			// the dialogs the app has open, in the middle of the screen as a phone shows them
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					View window = dialog.getWindow().getDecorView();
					int save = canvas.save();
					// Centres the dialog: a 300-wide dialog on a 411-wide screen is shifted 55.5
					// to the right; restoreToCount then undoes the shift for the next one.
					canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
					window.draw(canvas);
					canvas.restoreToCount(save);
				}
			}
			// FileOutputStream does not create folders, so target must already exist.
			File out = new File("target/screen.png");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				// PNG is lossless, so the quality of 100 is ignored.
				picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Screen saved to " + out.getAbsolutePath());
			app.pause().stop().destroy();
		} finally {
			feed.stop(0);
			translate.stop(0);
		}
	}

	/**
	 * Clears the animation of this view and, depth first, of all its descendants.
	 */
	private static void clearAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
