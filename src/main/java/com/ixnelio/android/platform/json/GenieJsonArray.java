/*
 * Wraps an org.json JSONArray for the shared IJsonArray interface, delegating each call to it.
 */
package com.ixnelio.android.platform.json;

import com.ixnelio.common.platform.json.IJsonArray;

import org.json.JSONArray;

/**
 * Thin IJsonArray wrapper over an org.json JSONArray.
 */
public class GenieJsonArray implements IJsonArray {

	private JSONArray mArray;

	/**
	 * Private so that instances come only from fromRaw, which never wraps null.
	 */
	private GenieJsonArray(final JSONArray array) {
		mArray = array;
	}

	/**
	 * Maps a null JSONArray to null.
	 */
	public static GenieJsonArray fromRaw(final JSONArray array) {
		return (array == null) ? null : new GenieJsonArray(array);
	}

	public JSONArray getRawArray() {
		return mArray;
	}

	@Override
	public int length() {
		return mArray.length();
	}

	@Override
	public long optLong(final int index) {
		// org.json's opt methods return 0 or "" for a missing or unconvertible index instead of
		// throwing.
		return mArray.optLong(index);
	}

	@Override
	public String optString(final int index) {
		return mArray.optString(index);
	}

	@Override
	public String toString() {
		return mArray.toString();
	}

}
