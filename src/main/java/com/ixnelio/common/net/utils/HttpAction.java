package com.ixnelio.common.net.utils;

import com.ixnelio.common.utils.Log;

public enum HttpAction
{
	/**
	 * An HTTP GET call
	 */
	GET("GET"),
	/**
	 * An HTTP POST call
	 */
	POST("POST"),
	/**
	 * An HTTP HEAD call
	 */
	HEAD("HEAD"),
	/**
	 * An HTTP DELETE call
	 */
	DELETE("DELETE"),
	/**
	 * An HTTP PUT call
	 */
	PUT("PUT"),
	/**
	 * Returned when no matching action is found.
	 */
	UNKNOWN("UNKNOWN");
	
	private final String action;
	
	HttpAction(final String action)
	{
		this.action = action;
	}
	
	@Override
	public String toString()
	{
		return action;
	}
	
	/**
	 * Matches ignoring case, so "get" gives GET. Null or an unmatched name logs a warning and
	 * returns UNKNOWN, never null.
	 */
	public static HttpAction fromString(String text)
	{
		if (text != null)
		{
			for (final HttpAction a : HttpAction.values())
			{
				if (a.toString().equalsIgnoreCase(text))
				{
					return a;
				}
			}
		}
		Log.warn("^ HTTP_ACTION: No HTTP_ACTION called '" + text+ "' found");
		return UNKNOWN;
	}
}
