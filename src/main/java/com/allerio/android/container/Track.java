package com.allerio.android.container;

/**
 * One schedule track: its name, its column order and its colour.
 */
public final class Track {
	private final String mName;
	private final int mPriority;
	private final String mColour;

	public Track(final String name, final int priority, final String colour) {
		mName = name;
		mPriority = priority;
		mColour = colour;
	}

	public String getName() {
		return mName;
	}

	public int getPriority() {
		return mPriority;
	}

	public String getColour() {
		return mColour;
	}
}
