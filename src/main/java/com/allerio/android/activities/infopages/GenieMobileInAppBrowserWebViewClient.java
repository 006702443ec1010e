/*
 * An in-app browser WebView client that adds nothing of its own and takes all its behaviour from
 * GenieConnectCommonWebViewClient, built with the given activity.
 */
package com.allerio.android.activities.infopages;

import android.app.Activity;

public class GenieMobileInAppBrowserWebViewClient extends GenieConnectCommonWebViewClient {
    public GenieMobileInAppBrowserWebViewClient(Activity activity) {
        super(activity);
    }
}
