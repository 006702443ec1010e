/*
 * Shared constants for REST paths, the anonymous authorization header, data version numbers, the
 * live-status filter and a connection timeout.
 */
package com.ixnelio.common.net;

/**
 * 
 * Network related constants.
 */
public interface NetConstants {
	static final String DOWNLOAD_ENDPOINT = "/secure/download/";
	static final String REST_AUTHORIZATION_ANON = "Basic YW5vbnltb3VzOmd1ZXN0";
	static final String REST_CMS_USER_AUTH_ENDPOINT = "/secure/rest/users/rpc/whoami";
	static final String REST_ENDPOINT = "/secure/rest/";
	static final String REST_VISITOR_AUTH_ENDPOINT = "/secure/rest/visitors/rpc/whoami";

	static final int LIVE_DATA_VERSION = 4;
	static final int STAGING_DATA_VERSION = 3;
	
	/**
	 * Sent as the liveStatus value by getUrlParams at the start of every query string.
	 */
	static final int DATA_LIVE_STATUS = 4;
	static final int CONNECTION_TIMEOUT = 5000;
}
