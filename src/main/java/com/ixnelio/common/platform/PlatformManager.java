package com.ixnelio.common.platform;

/**
 * Provides access to the platform implementation.<br/>
 * {@link #init(IPlatform)} must be called before use.<br/>
 */
public class PlatformManager
{
	/**
	 * The IPlatform impl to be used for calls to the platform interface.
	 */
	private static IPlatform sPlatform;
	
	/**
	 * Initialise the Platform interface.<br/>
	 * @param pl the Platform implementation to be used.
	 */
	public static void init(IPlatform pl)
	{
		// Replaces the instance for every later caller.
		sPlatform = pl;
	}
	
	/**
	 * Returns the Platform interface for use.<br/>
	 * 
	 * @return the IPlatform interface.
	 */
	public static IPlatform platform()
	{
		// Returns null until init is called. Callers dereference the result directly.
		return sPlatform;
	}
}
