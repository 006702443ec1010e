// A small replacement for Google Play services' GooglePlayServicesUtil, with only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * The map stand-ins of this build take the app's calls, so the services are reported available.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
