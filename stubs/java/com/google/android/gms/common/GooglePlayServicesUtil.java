// A small replacement for Google Play services' GooglePlayServicesUtil, with only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * This build carries no Play services, so they are always reported missing.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
