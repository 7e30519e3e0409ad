// Stand-in for Google AdMob's LoadAdError: the error an ad load fails with.
package com.google.android.gms.ads;

/** Why an ad load failed (code 3 is "no fill"). */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
