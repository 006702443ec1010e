package com.allerio.android.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Describes a fragment to create later: its class and its arguments.
 */
public final class FragmentInfo {
	private final Class<? extends Fragment> mFragmentClass;
	private final Bundle mArgs;

	public FragmentInfo(final Class<? extends Fragment> fragmentClass, final Bundle args) {
		mFragmentClass = fragmentClass;
		mArgs = args;
	}
}
