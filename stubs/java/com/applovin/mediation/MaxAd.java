// Stand-in for AppLovin MAX's MaxAd: a loaded ad.
package com.applovin.mediation;

/** A loaded MAX ad. */
public interface MaxAd {
    String getAdUnitId();
}
