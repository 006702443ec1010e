package com.allerio.android.activities.infopages;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Shared web view client; pages and their links load in the web view itself.
 */
public class GenieConnectCommonWebViewClient extends WebViewClient {

    public GenieConnectCommonWebViewClient(final Activity activity) {
    }
}
