// Stand-in for the ad SDK (an ad service, not rebuilt here): it loads and shows no ad, and every
// load answers "no fill" through the listener.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = AdRequest.ERROR_CODE_INTERNAL_ERROR;
	public static final int ERROR_CODE_INVALID_REQUEST = AdRequest.ERROR_CODE_INVALID_REQUEST;
	public static final int ERROR_CODE_NETWORK_ERROR = AdRequest.ERROR_CODE_NETWORK_ERROR;
	public static final int ERROR_CODE_NO_FILL = AdRequest.ERROR_CODE_NO_FILL;

	public static final class Builder {
		public PublisherAdRequest build() {
			// An empty request; the SDK's builder also collects targeting settings.
			return new PublisherAdRequest();
		}
	}
}
