/*
 * Reads a JSON array's length and its elements by index.
 */
package com.ixnelio.common.platform.json;

public interface IJsonArray
{
	public int length();
	
	public long optLong(int index);
	
	public String optString(int index);
}
