// Stand-in for Google Maps' MapsInitializer: nothing to load without Play services.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
