package com.ixnelio.common.platform;

import java.net.HttpURLConnection;

/**
 * Server address and request headers for the platform-neutral network code.
 */
public interface INetworkSettings {

	/**
	 * The server base URL, without a trailing slash. NetConstants.REST_ENDPOINT is appended to it.
	 */
	public String getServerName();

	/**
	 * Sent unencoded as the xclientplatform query parameter.
	 */
	public String getPlatformDescription();

	/**
	 * Page size suited to this device.
	 */
	public int getAppropriateRestOffset();

	/**
	 * Must be called before connect(). dataVersion is null for LIVE data.
	 */
	public void addRequestHeaders(HttpURLConnection conn, String dataVersion);
}
