/*
 * Wraps an HTML fragment in a page with a device-width viewport, word wrapping and images scaled
 * to the screen width, then loads it into the web view; null html gives an empty body.
 */
package com.allerio.android.ui.help;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Shows HTML content in a web view set up by GenieBaseActivity.setupWebView.
 */
public class InfopageHelper {

	public static void loadHtmlIntoWebview(final Activity activity, final WebView webView, final String html) {
		final String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>body{font-family:sans-serif;word-wrap:break-word;}img{max-width:100%;height:auto;}</style>"
				+ "</head><body>" + (html == null ? "" : html) + "</body></html>";
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}
}
