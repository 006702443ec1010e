/*
 * Adapter that exposes an org.json object through the shared IJsonObject interface, forwarding
 * each lookup to the wrapped object and wrapping nested objects and arrays in the matching adapter
 * types.
 */
package com.ixnelio.android.platform.json;

import com.ixnelio.common.platform.json.IJsonArray;
import com.ixnelio.common.platform.json.IJsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenieJsonObject implements IJsonObject {

	private JSONObject mObj;
	
	private GenieJsonObject(final JSONObject obj) {
		mObj = obj;
	}
	
	/**
	 * The only way to build an instance from outside; a null JSONObject gives null, so every
	 * instance holds a non-null object.
	 */
	public static GenieJsonObject fromRaw(final JSONObject json) {
		return (json == null) ? null : new GenieJsonObject(json);
	}
	
	/**
	 * Returns the wrapped object itself, for code that needs the org.json API directly.
	 */
	public JSONObject getRawObject() {
		return mObj;
	}
	
	@Override
	public String optString(final String name) {
		return mObj.optString(name);
	}

	@Override
	public String optString(final String name, final String fallback) {
		return mObj.optString(name, fallback);
	}

	@Override
	public boolean optBoolean(final String name) {
		return mObj.optBoolean(name);
	}

	@Override
	public long optLong(final String name) {
		return mObj.optLong(name);
	}

	@Override
	public long optLong(final String name, final Long fallback) {
		return mObj.optLong(name, fallback);
	}

	@Override
	public double optDouble(final String name) {
		return mObj.optDouble(name);
	}

	@Override
	public IJsonObject optJSONObject(final String name) {
		JSONObject obj = mObj.optJSONObject(name);
		// org.json gives null for a missing key or a value that is not an object, and that null is
		// passed on instead of a wrapper.
		return obj != null ? GenieJsonObject.fromRaw(obj) : null;
	}

	@Override
	public IJsonArray optJSONArray(final String name) {
		JSONArray array = mObj.optJSONArray(name);
		return array != null ? GenieJsonArray.fromRaw(array) : null;
	}
	
	@Override
	public String toString() {
		return mObj.toString();
	}

}
