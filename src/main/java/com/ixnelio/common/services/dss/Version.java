package com.ixnelio.common.services.dss;

/**
 * A data version: its name and its timestamp as a JSON date (yyyy-MM-dd'T'HH:mm:ss'Z').
 */
public class Version {

	private final String mName;
	private final String mTimestamp;

	public Version(String name, String timestamp) {
		mName = name;
		mTimestamp = timestamp;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Null when unknown.
	 */
	public String getTimestamp() {
		return mTimestamp;
	}

	@Override
	public String toString() {
		return mName + " (" + mTimestamp + ")";
	}
}
