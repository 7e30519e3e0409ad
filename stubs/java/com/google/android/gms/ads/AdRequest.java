// Stand-in for Google AdMob's AdRequest: an ad request with no targeting.
package com.google.android.gms.ads;

/** A request for an ad; made with new AdRequest.Builder().build(). */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
