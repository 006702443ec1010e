// A small replacement for Google Play services' ConnectionResult, with only the members this app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
