package com.allerio.android.activities.base;

/**
 * Implemented by every base activity of the app.
 */
public interface GenieActivity {

	/**
	 * True when the activity runs as the content of a tab of a TabActivity.
	 */
	boolean isInsideTab();
}
