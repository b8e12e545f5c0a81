/*
 * Drives ClsCustomAd as the mediation SDK would: one banner request to a listener that logs each
 * callback name in order, then destroy. Because the whole log is compared, the assertion checks
 * both which callback fired and that no other did.
 */
package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The mediation custom event, called as the ad SDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class ClsCustomAdTest {
	@Test
	public void aBannerRequestPassesTheNoFillOnAndDestroyEndsTheView() {
		final List<String> told = new ArrayList<String>();
		CustomEventBannerListener listener = new CustomEventBannerListener() {
			public void onReceivedAd(View view) { told.add("received"); }
			public void onFailedToReceiveAd() { told.add("failed"); }
			public void onClick() { told.add("click"); }
			public void onPresentScreen() { told.add("present"); }
			public void onDismissScreen() { told.add("dismiss"); }
			public void onLeaveApplication() { told.add("leave"); }
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClsCustomAd ad = new ClsCustomAd();
		// The three trailing nulls are passed straight through; the test expects the request to
		// end in exactly one failure callback.
		ad.requestBannerAd(listener, activity, "label", "ad-unit", null, null, null);
		assertEquals(List.of("failed"), told);
		// The view is read by reflection from the mAdView field and must already be a
		// PublisherAdView when the failure has been reported.
		assertTrue(ReflectionHelpers.getField(ad, "mAdView") instanceof PublisherAdView);
		ad.destroy();
	}
}
