package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Implicit intents that leave the app: view a URL, get directions to an address.
 */
public class IntentFactory {

    public IntentFactory(final Context context) {
    }

    /**
     * An empty or null URL gives a NavigationIntent without an intent, which navigates nowhere.
     */
    public NavigationIntent getViewIntent(final String url) {
        if (url == null || url.trim().length() == 0) {
            return new NavigationIntent(null);
        }
        return new NavigationIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
    }

    public NavigationIntent getMapDirectionsIntent(final String address) {
        final String destination = (address == null) ? "" : address;
        final Uri uri = Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(destination));
        return new NavigationIntent(new Intent(Intent.ACTION_VIEW, uri));
    }
}
