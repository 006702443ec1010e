package com.ixnelio.common.utils;

public class BitmaskUtils {

	/**
	 * True when every bit of flag is set in mask.
	 */
	public static boolean isFlagSet(final int mask, final int flag) {
		return (mask & flag) == flag;
	}
}
