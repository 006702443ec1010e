/*
 * Parses a raw string with org.json and wraps the result in a GenieJsonObject; a JSONException is
 * logged and turned into a null return, so callers must check for null.
 */
package com.ixnelio.android.platform.json;

import com.ixnelio.common.platform.json.IJsonManager;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJsonManager implements IJsonManager {

	@Override
	public IJsonObject createJsonObject(String rawString) {
		GenieJsonObject obj;
		try {
			JSONObject json = new JSONObject(rawString);
			obj = GenieJsonObject.fromRaw(json);
		} catch (JSONException e) {
			Log.err("An error occured creating a JSON object", e);
			obj = null;
		}
		return obj;
	}

}
