// A small replacement for Google Maps' GoogleMap, with only the members this app calls. It renders
// nothing: it keeps the map state (type, indoor, my-location, marker positions, camera target).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mIndoorEnabled = true;
    private boolean mMyLocationEnabled;
    private LatLng mCameraTarget;
    private final List<LatLng> mMarkerPositions = new ArrayList<LatLng>();

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public boolean isIndoorEnabled() {
        return mIndoorEnabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * No location source in this stand-in, so there is never a known position.
     */
    public Location getMyLocation() {
        return null;
    }

    public void addMarker(LatLng position, String title, String snippet) {
        mMarkerPositions.add(position);
    }

    public List<LatLng> getMarkerPositions() {
        return mMarkerPositions;
    }

    public void clear() {
        mMarkerPositions.clear();
    }

    public void moveCamera(LatLng target) {
        mCameraTarget = target;
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }
}
