/*
 * Abstracts platform services: locale, logging, JSON parsing, network settings and the current
 * namespace.
 */
package com.ixnelio.common.platform;

import com.ixnelio.common.platform.json.IJsonManager;

public interface IPlatform
{
	public String getCurrentLocale();
	
	public ILogger getLogger();
	
	public IJsonManager getJsonManager();
	
	public long currentNamespace();
	
	public INetworkSettings getNetworkSettings();
}
