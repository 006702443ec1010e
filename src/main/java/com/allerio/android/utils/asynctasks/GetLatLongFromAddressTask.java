/*
 * Turns an address into a LatLng off the main thread, looking first in a SharedPreferences cache
 * keyed by the exact address text and then asking the platform Geocoder for a single match. Cache
 * values are stored as "latitude,longitude" text that cacheRead splits back apart. doInBackground
 * only reads the cache, so a geocoded result is stored only if a caller passes it to cacheWrite.
 * Geocoder errors are logged and produce null.
 */
package com.allerio.android.utils.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.allerio.android.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Geocodes an address in the background. Results stored with cacheWrite are reused by later
 * lookups of the same address without geocoding again. The result is null when nothing is found.
 */
public class GetLatLongFromAddressTask extends AsyncTask<Void, Void, LatLng> {
    /**
     * Keys are the raw address strings, so "1 High St" and "1 high st" are cached separately.
     */
    private static final String PREFS_NAME = "geocode_cache";

    private final Context mContext;
    private final String mAddress;

    public GetLatLongFromAddressTask(final Context context, final String address) {
        // Only the application context is kept, so the task holds no reference to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mAddress = address;
    }

    @Override
    protected LatLng doInBackground(final Void... params) {
        // A null or blank address returns null without reading the cache or calling the geocoder.
        if (mAddress == null || mAddress.trim().length() == 0) {
            return null;
        }
        final LatLng cached = cacheRead(mAddress);
        if (cached != null) {
            return cached;
        }
        try {
            // Asks for at most one result, and only the first match is used.
            final List<Address> found = new Geocoder(mContext).getFromLocationName(mAddress, 1);
            if (found != null && !found.isEmpty()) {
                final Address a = found.get(0);
                return new LatLng(a.getLatitude(), a.getLongitude());
            }
        } catch (final IOException e) {
            Log.warn("^ GEOCODE: lookup failed for '" + mAddress + "': " + e.getMessage());
        } catch (final RuntimeException e) {
            Log.warn("^ GEOCODE: geocoder unavailable: " + e.getMessage());
        }
        return null;
    }

    private SharedPreferences getCache() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The cached position for the address, or null.
     */
    protected LatLng cacheRead(final String address) {
        final String value = getCache().getString(address, null);
        if (value != null) {
            // For example, "51.5,-0.12" splits into two parts and gives LatLng(51.5, -0.12); any
            // other number of parts, or a part that does not parse, is treated as a cache miss.
            final String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                } catch (final NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    protected void cacheWrite(final String address, final LatLng latLng) {
        if (address != null && latLng != null) {
            // Double's string form uses '.' as the decimal point, so the single comma written here
            // is the separator that cacheRead splits on; apply saves the entry asynchronously.
            getCache().edit().putString(address, latLng.latitude + "," + latLng.longitude).apply();
        }
    }
}
