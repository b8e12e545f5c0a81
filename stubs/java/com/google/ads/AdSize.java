// Stand-in for the ad SDK (an ad service, not rebuilt here): it loads and shows no ad, and every
// load answers "no fill" through the listener.
package com.google.ads;

/** The size the mediation layer asks a custom event for. */
public class AdSize {
}
