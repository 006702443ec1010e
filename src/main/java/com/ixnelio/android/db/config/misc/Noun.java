package com.ixnelio.android.db.config.misc;

import com.ixnelio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * The event's wording for one kind of thing, from "nouns.[key]": "singular" and "plural". A
 * missing or empty form keeps the key's English default.
 */
public class Noun {

	public enum NounType {
		SINGULAR,
		PLURAL
	}

	/**
	 * Each constant carries its config key and English defaults. toString returns the key.
	 */
	public enum NounKey {
		NONE("none", "Item", "Items"),
		CHAIRS("chairs", "Chair", "Chairs"),
		COCHAIRS("cochairs", "Co-chair", "Co-chairs"),
		DOWNLOADABLES("downloadables", "Download", "Downloads"),
		EXHIBITORS("exhibitors", "Exhibitor", "Exhibitors"),
		FLOORPLANS("floorplans", "Floorplan", "Floorplans"),
		KEYSPEAKERS("keyspeakers", "Key speaker", "Key speakers"),
		MAPFACILITIES("mapfacilities", "Facility", "Facilities"),
		MAPZONES("mapzones", "Zone", "Zones"),
		NOTES("notes", "Note", "Notes"),
		POIS("pois", "Place", "Places"),
		PRODUCTS("products", "Product", "Products"),
		SESSIONS("sessions", "Session", "Sessions"),
		SPEAKERS("speakers", "Speaker", "Speakers"),
		SUBSESSIONS("subsessions", "Talk", "Talks"),
		TRACKS("tracks", "Track", "Tracks"),
		VISITORS("visitors", "Attendee", "Attendees");

		private final String mKey;
		private final String mSingular;
		private final String mPlural;

		NounKey(String key, String singular, String plural) {
			mKey = key;
			mSingular = singular;
			mPlural = plural;
		}

		@Override
		public String toString() {
			return mKey;
		}
	}

	private final String mSingular;
	private final String mPlural;

	public Noun(NounKey key, JSONObject object) {
		mSingular = pick(BaseConfig.optString(object, "singular"), key.mSingular);
		mPlural = pick(BaseConfig.optString(object, "plural"), key.mPlural);
	}

	/**
	 * Never null.
	 */
	public String get(NounType type) {
		return (type == NounType.PLURAL) ? mPlural : mSingular;
	}

	private static String pick(String value, String fallback) {
		return (value == null || value.length() == 0) ? fallback : value;
	}
}
