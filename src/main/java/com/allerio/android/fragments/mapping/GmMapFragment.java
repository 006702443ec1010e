package com.allerio.android.fragments.mapping;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Google map page of the POI details: one main marker for the POI address.
 */
public class GmMapFragment extends SupportMapFragment {

    private LatLng mMainMarker;

    public void setMapType(final int type) {
        getMap().setMapType(type);
    }

    public void setIndoorEnabled(final boolean enabled) {
        getMap().setIndoorEnabled(enabled);
    }

    /**
     * Runs every time the map page is selected; setting the same values again is harmless.
     */
    public void setup() {
        getMap().setMyLocationEnabled(true);
    }

    public void addMainMarker(final LatLng position, final String title, final String snippet) {
        mMainMarker = position;
        getMap().clear();
        getMap().addMarker(position, title, snippet);
    }

    public void focusOnMarker() {
        if (mMainMarker != null) {
            getMap().moveCamera(mMainMarker);
        }
    }

    /**
     * Centres between the user's location and the main marker; either alone when the other is
     * unknown.
     */
    public void focusOnMyLocationAndCentreMarker() {
        final GoogleMap map = getMap();
        final Location me = map.getMyLocation();
        if (me == null) {
            focusOnMarker();
        } else if (mMainMarker == null) {
            map.moveCamera(new LatLng(me.getLatitude(), me.getLongitude()));
        } else {
            map.moveCamera(new LatLng((me.getLatitude() + mMainMarker.latitude) / 2, (me.getLongitude() + mMainMarker.longitude) / 2));
        }
    }
}
