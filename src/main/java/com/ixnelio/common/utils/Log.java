/*
 * Forwards every static logging call to the logger of the current platform. The logger is looked
 * up through PlatformManager on each call rather than held here, so a platform must be set up
 * before the first call, and a change of platform takes effect from the next message. Each
 * overload passes its arguments unchanged to the same-named ILogger method.
 */
package com.ixnelio.common.utils;

import com.ixnelio.common.platform.ILogger;
import com.ixnelio.common.platform.PlatformManager;

/**
 * Static wrapper for {@link ILogger}.
 * <br>Uses current {@link PlatformManager} to delegate to the platform's own logger.
 */
public class Log {
	
	//	IMPLEMENTATION
	//	--------------------------------------------------------------------------------------------------------------------
	
	private static ILogger mLogger; // Unused
	
	/**
	 * Called afresh by every method, so no logger reference survives between calls.
	 */
	private static ILogger Logger() {
		return PlatformManager.platform().getLogger();
	}

	//	METHODS
	//	--------------------------------------------------------------------------------------------------------------------

	public static void debug(final String msg) {
		Logger().debug(msg);
	}

	public static void debug(final String msgFormat, final Object... args) {
		Logger().debug(msgFormat, args);
	}

	public static void err(final String msg) {
		Logger().err(msg);
	}

	public static void err(final String msgFormat, final Object... args) {
		Logger().err(msgFormat, args);
	}

	/**
	 * Java overload resolution sends calls that pass an Exception here, and any other Throwable to
	 * the next overload.
	 */
	public static void err(final String msg, final Exception e) {
		Logger().err(msg, e);
	}

	public static void err(final String msg, final Throwable tr) {
		Logger().err(msg, tr);
	}

	public static void info(final String msg) {
		Logger().info(msg);
	}

	public static void info(final String msgFormat, final Object... args) {
		Logger().info(msgFormat, args);
	}

	public static void info(final String msg, final Exception e) {
		Logger().info(msg, e);
	}

	/**
	 * Configures whichever logger the platform returns at this moment.
	 */
	public static void init(final String tag, final boolean debugStatus) {
		Logger().init(tag, debugStatus);
	}

	public static void warn(final Exception e) {
		Logger().warn(e);
	}

	public static void warn(final String msg) {
		Logger().warn(msg);
	}

	public static void warn(final String msgFormat, final Object... args) {
		Logger().warn(msgFormat, args);
	}

	public static void warn(final String msg, final Exception e) {
		Logger().warn(msg, e);
	}
}
