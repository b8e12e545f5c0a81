/*
 * Supplies banner ads to the older mediation framework by loading them through a PublisherAdView
 * and forwarding its events to the framework's listener. requestBannerAd creates the view, wires
 * the event bridge and then starts the load. destroy releases the view from the latest request.
 * Each event is also logged under one tag.
 */
package com.quarebex.chokriceking;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ClsCustomAd implements CustomEventBanner {
	private static final String LOG_TAG = "BannerAdListener";

	private PublisherAdView mAdView;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
	    	// Each request builds a new view that replaces this field, so destroy acts only on the
	    	// most recent one.
	    	mAdView = new PublisherAdView(activity);                                      
	        mAdView.setAdUnitId(serverParameter);
	        // The size is fixed to the standard banner; the adSize argument from the framework is
	        // not used.
	        mAdView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					listener.onDismissScreen();
					Log.d(LOG_TAG, "onAdClosed_CustomAd");
				}

				@Override
				public void onAdFailedToLoad(int error) {
					listener.onFailedToReceiveAd();
					String errorReason = getErrorReason(error);
					String logMessage = "onAdFailedToLoad_CustomAd: " + errorReason;
					Log.d(LOG_TAG, logMessage);
				}

				@Override
				public void onAdLeftApplication() {
					listener.onLeaveApplication();
					Log.d(LOG_TAG, "onAdLeftApplication_CustomAd");
				}

				@Override
				public void onAdOpened() {
					// An opened ad is reported to the framework as a click and then as a presented
					// screen, in that order.
					listener.onClick();
					listener.onPresentScreen();
					Log.d(LOG_TAG, "onAdOpened_CustomAd");
				}

				@Override
				public void onAdLoaded() {
					Log.d(LOG_TAG, "onAdLoaded_CustomAd");
					// The loaded view itself is handed to the framework for display.
					listener.onReceivedAd(mAdView);
				}
			});

			PublisherAdRequest request = new PublisherAdRequest.Builder().build();
			mAdView.loadAd(request);     
	}

	@Override
	public void destroy() {
		 mAdView.destroy();
	}
	/**
	 * Turns a load error code into a log label; any code other than the four listed gives an empty
	 * string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch(errorCode) {
		case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case PublisherAdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
}
