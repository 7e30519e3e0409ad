// Stand-in helper for AppLovin MAX: the "no fill" error both MAX ad kinds fail with.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxError;

/** MAX's "no fill" error, code 204. */
final class NoFill implements MaxError {

    @Override
    public int getCode() {
        return 204;
    }

    @Override
    public String getMessage() {
        return "No fill";
    }
}
