// Stand-in for the ad SDK (an ad service, not rebuilt here): it loads and shows no ad, and every
// load answers "no fill" through the listener.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {
		/**
		 * An empty request, unlike the SDK's, which carries the builder's targeting settings.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
