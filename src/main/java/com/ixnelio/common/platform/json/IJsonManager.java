/*
 * Turns JSON source text into an IJsonObject for platform-neutral code.
 */
package com.ixnelio.common.platform.json;

public interface IJsonManager
{
	public IJsonObject createJsonObject(String source);
}
