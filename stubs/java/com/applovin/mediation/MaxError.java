// Stand-in for AppLovin MAX's MaxError: why an ad failed.
package com.applovin.mediation;

/** Why a MAX ad failed to load or display (code 204 is "no fill"). */
public interface MaxError {
    int getCode();

    String getMessage();
}
