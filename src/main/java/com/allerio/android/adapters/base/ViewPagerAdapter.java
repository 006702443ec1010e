/*
 * Keeps parallel lists of views and titles that are always added together, so index i of each list
 * belongs to the same page. The pager attaches a view to its container when the page is
 * instantiated and removes it when the page is destroyed. Each page is identified by its view.
 */
package com.allerio.android.adapters.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over plain Views with a title each. Null views are skipped, so getCount() counts only
 * pages with content.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final List<View> mViews = new ArrayList<View>();
	private final List<String> mTitles = new ArrayList<String>();

	public void addView(final View view, final String title) {
		if (view != null) {
			mViews.add(view);
			mTitles.add(title);
		}
	}

	public void clear() {
		mViews.clear();
		mTitles.clear();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	public View getItem(final int position) {
		return mViews.get(position);
	}

	/**
	 * A view no longer in the list, for example after clear, returns POSITION_NONE so the pager
	 * removes its page. Other views keep their index.
	 */
	@Override
	public int getItemPosition(final Object object) {
		final int index = mViews.indexOf(object);
		return (index < 0) ? POSITION_NONE : index;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return mTitles.get(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final View view = mViews.get(position);
		// A view can have only one parent, so it is detached first if it is still attached
		// elsewhere.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	/**
	 * True for zero or one page.
	 */
	public boolean shouldHideIndicator() {
		return getCount() <= 1;
	}
}
