package com.ixnelio.android.db.config.misc;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import org.json.JSONObject;

/**
 * A widget whose list is split into tag-filter tabs, starting with A to Z. The object may be null.
 */
public abstract class TagFilteredConfig extends BaseConfig {

	protected TagFilteredConfig(GenieWidget widget, JSONObject object) {
		super(widget, object);
	}

	public abstract TagFilter getAtoz();
}
