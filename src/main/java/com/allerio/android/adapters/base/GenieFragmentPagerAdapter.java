package com.allerio.android.adapters.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allerio.android.fragments.mapping.GmMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of (fragment, title) pages. The item id stays the position, so a page can be
 * found again by the "android:switcher:<pager id>:<position>" tag.
 */
public class GenieFragmentPagerAdapter extends FragmentPagerAdapter {
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_MAP = 1;

	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private final List<String> mTitles = new ArrayList<String>();

	public GenieFragmentPagerAdapter(final Context context, final FragmentManager fm) {
		super(fm);
	}

	public void add(final Fragment fragment, final String title) {
		mFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(final int position) {
		return mFragments.get(position);
	}

	/**
	 * TYPE_MAP for a Google map page, TYPE_OTHER for anything else.
	 */
	public int getItemType(final int position) {
		return (mFragments.get(position) instanceof GmMapFragment) ? TYPE_MAP : TYPE_OTHER;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return mTitles.get(position);
	}

	public boolean shouldHideIndicator() {
		return getCount() <= 1;
	}
}
