// Stand-in for the ad SDK (an ad service, not rebuilt here): it loads and shows no ad, and every
// load answers "no fill" through the listener.
package com.google.ads.mediation;

/** What the mediation layer knows of the request it hands a custom event. */
public class MediationAdRequest {
}
