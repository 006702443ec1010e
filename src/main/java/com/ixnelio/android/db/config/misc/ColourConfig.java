package com.ixnelio.android.db.config.misc;

import android.graphics.Color;

import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * One colour setting of the "design" section: "colour" ("#RRGGBB") and "whiteText", whether text
 * drawn on it should be white. The object may be null: white, with dark text.
 */
public class ColourConfig {

	private final int mColour;
	private final boolean mWhiteText;

	public ColourConfig(JSONObject object) {
		final String colour = BaseConfig.optString(object, "colour");
		mColour = (colour == null || colour.length() == 0) ? Color.WHITE : Color.parseColor(colour);
		mWhiteText = (object != null) && object.optBoolean("whiteText", false);
	}

	public int getColour() {
		return mColour;
	}

	public boolean isWhiteText() {
		return mWhiteText;
	}
}
