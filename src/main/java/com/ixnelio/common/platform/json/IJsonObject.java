/*
 * Read-only view of a JSON object whose opt accessors look up a field by name, some overloads
 * taking a default value.
 */
package com.ixnelio.common.platform.json;

public interface IJsonObject
{
	
	public String optString(String field, String defaultValue);
	
	public String optString(String field);
	
	public long optLong(String field);
	
	public long optLong(String field, Long defaultVal);
	
	public double optDouble(String value);
	
	public boolean optBoolean(String value);
	
	public IJsonArray optJSONArray(String value);
	
	public IJsonObject optJSONObject(String value);
	
}
