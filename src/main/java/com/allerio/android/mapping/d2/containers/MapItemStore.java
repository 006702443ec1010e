package com.allerio.android.mapping.d2.containers;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The floor plan's items keyed by location name, kept so the map can be shown again.
 */
public class MapItemStore {
	private final Map<String, AbstractMapItem> mItems = new HashMap<String, AbstractMapItem>();

	public void put(final String location, final AbstractMapItem item) {
		mItems.put(location, item);
	}

	/**
	 * Null when nothing is stored for the location.
	 */
	public AbstractMapItem getMapItem(final String location) {
		return mItems.get(location);
	}
}
