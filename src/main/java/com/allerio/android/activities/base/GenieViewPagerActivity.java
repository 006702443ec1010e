package com.allerio.android.activities.base;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

/**
 * Base of the screens whose layout holds a pager (id pager) with a tab strip (id tabs).
 */
public class GenieViewPagerActivity extends GenieBaseActivity {

	public ViewPager getViewPager() {
		return (ViewPager) findViewById(R.id.pager);
	}

	public PagerSlidingTabStrip getTabPageIndicator() {
		return (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}

	/**
	 * Puts the one page into the pager and ties the tab strip to it, hiding the strip when the
	 * adapter says so.
	 */
	public void showSinglePage(final View page, final String title) {
		final ViewPagerAdapter adapter = new ViewPagerAdapter();
		adapter.addView(page, title);
		getViewPager().setAdapter(adapter);

		final PagerSlidingTabStrip indicator = getTabPageIndicator();
		indicator.setViewPager(getViewPager());
		indicator.notifyDataSetChanged();
		if (adapter.shouldHideIndicator()) {
			indicator.setVisibility(View.GONE);
		}
	}
}
