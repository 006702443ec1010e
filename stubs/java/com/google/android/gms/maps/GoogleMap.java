// A small replacement for Google Maps' GoogleMap, with only the members this app calls. It renders
// nothing and keeps only the state the app reads back (indoor).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private boolean mIndoorEnabled = true;

    public void setMapType(int type) {
    }

    public boolean isIndoorEnabled() {
        return mIndoorEnabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * No location source in this stand-in, so there is never a known position.
     */
    public Location getMyLocation() {
        return null;
    }

    public void addMarker(LatLng position, String title, String snippet) {
    }

    public void clear() {
    }

    public void moveCamera(LatLng target) {
    }
}
